/*
 * Turns an incoming intent URI into a native story screen where possible and falls back to the
 * inherited web view. With a numeric "id" query parameter and the view-by-id action, it starts
 * GotoStoryTask directly. Otherwise it resolves the URL on a background thread, taking the news
 * item id from the cache or from ModelLoader, and opens that story. When no id is found and the
 * URL is http or https, the page loads in webView. The "forceInWebView" extra skips the native
 * lookup and loads only http or https URIs.
 */
package com.brarelia.newsappcommon.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.interfaces.WebBrowser;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.tasks.GotoStoryTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class StoryProxyActivity extends StoryWebActivity implements WebBrowser {

    protected void checkForUriOverride() {

        String action = getIntent().getAction();
        Uri data = getIntent().getData();
        boolean forceInWebView = getIntent().getBooleanExtra("forceInWebView", false);
        if(data != null) {
            if(!forceInWebView) {
                String idString = data.getQueryParameter("id");
                // getValidId turns a non-numeric value into null. For example, "42" with the
                // view-by-id action opens story 42 directly, while "abc" falls through to URL
                // resolution.
                Integer id = TextUtils.isEmpty(idString) ? null : getValidId(idString);
                if(id != null
                        && !TextUtils.isEmpty(action)
                        && TextUtils.equals(action, getString(R.string.intent_action_viewbyid))) {
                    startStoryActivityById(id);
                } else {
                    startStoryActivityByWebUri(data.toString());
                }
            } else if(isWebUrl(data.toString())) {
                // A NullPointerException from this call is logged and does not end the activity.
                try {
                    webView.loadUrl(data.toString());
                } catch(NullPointerException n) {
                    n.printStackTrace();
                }
            }
        }

    }

    private boolean isWebUrl(String url) {
        if(url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        // The scheme comparison ignores case; a URL with no scheme gives null and is not treated
        // as a web URL.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private Integer getValidId(String data) {
        Integer integer = null;
        try {
            integer = Integer.parseInt(data);
        } catch(NumberFormatException e) { }
        return integer;
    }

    protected void startStoryActivityById(int id) {
        new GotoStoryTask(StoryProxyActivity.this, true).execute(id);
    }

    private void startStoryActivityByWebUri(final String url) {

        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {

                String url = params[0];

                // For URLs containing this host, the connection is opened and read so that
                // con.getURL() gives the address after redirects. If it fails, the error is logged
                // and the original URL is used.
                if(url.contains("brarelia.to")) {
                    try{
                        URL dbUrl = new URL(url);
                        URLConnection con = dbUrl.openConnection();
                        con.connect();
                        InputStream is = con.getInputStream();
                        url = con.getURL().toString();
                        is.close();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                // The id is first taken from the URL and checked in the cache; the ModelLoader
                // lookup runs only for items that are not cached.
                Integer newsItemId = DataHelpers.toNewsItemId(url);
                if(new Model().getNewsItemCached(newsItemId) == null) {
                    // its a file type url that was passed, so
                    // get the ID from it, this gets the newsitemid

                    ModelLoader loader = new ModelLoader();
                    newsItemId = loader.retrieveAndParseNewsItemId(url);
                }

                return newsItemId;

            }

            @Override
            protected void onPostExecute(Integer newsItemId) {
                super.onPostExecute(newsItemId);
                if(newsItemId != null) {
                    startStoryActivityById(newsItemId);
                } else if(isWebUrl(url)) {
                    // could not start activity, proxy to inappbrowser
                    try {
                        webView.loadUrl(url);
                    } catch(NullPointerException n) {
                        n.printStackTrace();
                    }

                }
            }

        }.execute(url);

    }

}
