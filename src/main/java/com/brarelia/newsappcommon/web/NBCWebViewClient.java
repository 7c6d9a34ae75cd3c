/*
 * Decides what happens when a link is tapped in an NBCWebView, and reports page load events to a
 * registered NBCWebViewLoadListener. Links that have a host and contain http are sorted: some open
 * in another app, some pass through to the WebView, rtsp links go to an external player, and the
 * rest become NewsItems. Those items come from the Model cache or are downloaded on a background
 * thread, then are rendered through NBCWebView.updateWebView. The noIntercept and forceExternal
 * flags carry state between calls, and a static Handler moves download results back to the view.
 */
package com.brarelia.newsappcommon.web;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.WebBrowser;
import com.brarelia.newsappcommon.listeners.NBCWebViewLoadListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.util.List;
import java.util.Locale;

public class NBCWebViewClient extends WebViewClient {

    private static final String RTSP = "rtsp://";

    /**
     * Created when the class loads, so it posts to that thread's Looper; the view updates posted
     * through it need that to be the UI thread.
     */
    private static Handler handler = new Handler();

    private String URL_FOR_APP = "appview";
    private NBCWebViewLoadListener loadingListener;
    private Model model = new Model();
    /**
     * noIntercept lets the next qualifying URL load in place. Once forceExternal is set, later
     * links other than today.com/ ones are sent to an outside app.
     */
    private boolean noIntercept = false;
    private boolean forceExternal = false;
    /**
     * Posted three seconds after a pass-through load; it turns on forceExternal until
     * setForceExternal(false) is called.
     */
    private Runnable forceExternalRunnable = new Runnable() {

        @Override
        public void run() {
            forceExternal = true;
        }
    };

    public void setForceExternal(boolean forceExternal) {
        this.forceExternal = forceExternal;
    }

    public void registerNBCWebViewLoadListener(NBCWebViewLoadListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Page start and finish are forwarded to the listener before the default handling.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (loadingListener != null) {
            loadingListener.onPageLoadFinish();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (loadingListener != null) {
            loadingListener.onPageLoadStart();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final NBCWebView webView = (NBCWebView) view;
        boolean success = false;
        final Uri uri = Uri.parse(url);
        // Only URLs that have a host and contain http are handled here; for any other URL false is
        // returned and the WebView loads it itself.
        if (uri != null && uri.getHost() != null && (url.contains("http") || url.contains("https"))) {
            if(NBCApplication.getInstance().getAppVals().useNewFeedSchema()) {
                if (url.toLowerCase(Locale.US).contains("today.com")) {
                    noIntercept = true;
                }
            }
            if (url.toLowerCase(Locale.US).contains(URL_FOR_APP)) {
                noIntercept = true;
                if (GlobalVals.isLargeLayout && !GlobalVals.isXLargeLayout
                        && !url.contains("devices=true")) {
                    url = url.concat((url.contains("?") ? "&" : "?") + "devices=true&al=androidlarge");
                    view.loadUrl(url);
                }
            }
            // chute.com/ links open the current page's URL outside the app instead of the tapped
            // one. With forceExternal set, the tapped link itself is sent out.
            if (url.toLowerCase(Locale.US).contains("chute.com/") || (forceExternal && !url.toLowerCase(Locale.US).contains("today.com/"))) {
                Intent temp = new Intent(android.content.Intent.ACTION_VIEW);
                Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW);
                String storyUrl = webView.getUrl();
                if (url.toLowerCase(Locale.US).contains("chute.com/")) {
                    webIntent.setData(Uri.parse(storyUrl));
                    temp.setData(Uri.parse(storyUrl));
                } else {
                    webIntent.setData(Uri.parse(url));
                    temp.setData(Uri.parse(url));
                }
                // Pins the intent to the first handler whose package name does not contain this
                // app's package; if none qualifies, the intent stays unpinned and the system picks
                // one.
                List<ResolveInfo> apps = NBCApplication.getInstance().getPackageManager().queryIntentActivities(temp, 0);

                for (int i = 0; i < apps.size(); i++) {
                    ResolveInfo ri = apps.get(i);
                    String packageName = ri.activityInfo.packageName;
                    if (!packageName.contains(NBCApplication.getInstance().getPackageName())) {
                        webIntent.setPackage(packageName);
                        break;
                    }
                }
                // NEW_TASK lets the start work when the view's context is not an Activity.
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    webView.getContext().startActivity(webIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                success = true;
            } else if (noIntercept) {
                handler.postDelayed(forceExternalRunnable, 3000);
                noIntercept = false;
            }
            else {
                if (loadingListener != null) {
                    loadingListener.onOverrideUrl();
                }

                // rtsp streams are handed to an outside app through a VIEW intent instead of being
                // loaded in the view.
                if (url.startsWith(RTSP)) {
                    doRTSP(view, uri);
                } else {
                    // The URL is mapped to an item id and looked up in the cache; on a miss the
                    // item is fetched on a background thread.
                    final NewsItem item = model.getNewsItemCached(DataHelpers.toNewsItemId(url));
                    if (item != null) {
                        loadCachedItem(webView, item);
                    } else { //if we don't actually have the newsitem yet, download it
                        startItemDownload(url, uri, webView);
                    }
                }
                success = true;
            }
        }
        return success;
    }

    private void doRTSP(WebView view, Uri uri) {
        Intent myIntent = new Intent();
        myIntent.setData(uri);
        myIntent.setAction(Intent.ACTION_VIEW);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            view.getContext().startActivity(myIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void loadCachedItem(final NBCWebView webView, final NewsItem item) {
        // Blanks the page first, then renders; updateWebView skips the render if the view already
        // holds this item id.
        webView.loadUrl("about:blank");
        webView.updateWebView(item);
        if (loadingListener != null) {
            loadingListener.onLoadedNewsItem(item);
            loadingListener.onPageLoadFinish();
        }
    }

    private void startItemDownload(final String url, final Uri uri,
                                   final NBCWebView webView) {
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Priority 10 is Android's background thread priority.
                Process.setThreadPriority(10);
                final NewsItem item = new ModelLoader().retrieveAndParseNewsItem(url);
                final NewsItem currentItem = webView.getNewsItemReference();
                // A downloaded item with an id not already shown is rendered on the handler
                // thread.
                if (item != null
                        && (currentItem == null || item.getId() != currentItem
                        .getId())) { //checks if the NewsItem we have downloaded is different from the one currently in the WebView
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            webView.loadUrl("about:blank");
                            webView.updateWebView(item);
                            if (loadingListener != null) {
                                loadingListener.onLoadedNewsItem(item);
                                loadingListener.onPageLoadFinish();
                            }
                        }
                    });
                } else if (!(webView.getViewContext() instanceof WebBrowser)
                        && (currentItem == null || item == null || item.getId()
                        != currentItem.getId())) { // open the story in a new activity unless this view already belongs to a WebBrowser
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingListener != null) {
                                loadingListener.onPageLoadFinish();
                            }
                        }
                    });
                    ActivityStarter.startStoryWebActivity(webView.getViewContext(), uri);
                } else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                noIntercept = true;
                                webView.loadUrl(url);
                                webView.clearNewsItemReference();
                                if (loadingListener != null) {
                                    loadingListener.onPageLoadFinish();
                                }
                            }catch (NullPointerException n){
                                n.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}
