/*
 * Story browser screen built around NBCWebView with back, forward, refresh and open-in-browser
 * menu actions. onCreate finds the views, registers a load listener and then loads the intent's
 * data URI if it is http or https. The listener shows the progress bar when a page starts and,
 * when it ends, hides it and sets the back and forward items' enabled state from the view's
 * history. The lifecycle methods pass resume and pause to the view and detach and destroy it at
 * the end.
 */
package com.brarelia.newsappcommon.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.interfaces.WebBrowser;
import com.brarelia.newsappcommon.listeners.NBCWebViewLoadListener;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.web.NBCWebView;

public class StoryWebActivity extends NBCActivity  implements WebBrowser {

    /**
     * Protected so subclasses can drive the same view.
     */
    protected NBCWebView webView;
    /**
     * Set in onPrepareOptionsMenu and null before it; the load listener checks for null before
     * using this and webForward.
     */
    private MenuItem webBack;
    private MenuItem webForward;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.story_proxy);
        setActionBarTitle("", false);
        webView = (NBCWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.storyProgressBar);
        // The listener is registered before checkForUriOverride starts a load, so the first page's
        // start and finish are seen.
        setupWebView();
        checkForUriOverride();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.doOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.doOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is taken out of its parent before destroy so the layout holds no destroyed
        // view.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // The Back key walks the page history first and only leaves the screen when there is no
        // earlier page.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Looked up again on every prepare, so the fields point at the items of the menu now
        // shown.
        webBack = menu.findItem(R.id.menu_web_back);
        webForward = menu.findItem(R.id.menu_web_forward);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_web_back) {
            webView.goBack();
        } else if (item.getItemId() == R.id.menu_web_forward) {
            webView.goForward();
        } else if (item.getItemId() == R.id.menu_web_refresh) {
            webView.reload();
        } else if (item.getItemId() == R.id.menu_web_external) {
            ActivityStarter.startBrowser(this, webView);
        }
        // The super result is returned even for the four handled items.
        return super.onOptionsItemSelected(item);
    }

    protected void checkForUriOverride() {
        // The URL comes from the intent's data, not an extra; a null or non-web URI loads nothing.
        Uri urlOverride = getIntent().getData();
        if (urlOverride != null && isWebScheme(urlOverride)) {
            try {
                webView.loadUrl(urlOverride.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void setupWebView() {
        webView.setViewContext(this);
        webView.getNBCWebViewClient().registerNBCWebViewLoadListener(new NBCWebViewLoadListener() {

            @Override
            public void onPageLoadStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageLoadFinish() {
                // webBack also hides the progress bar, so the bar is hidden even while the menu
                // items are still null.
                webBack();
                webForward();
            }

            private void webForward() {

                if (webForward != null) {
                    if (webView.canGoForward()) {
                        webForward.setEnabled(true);
                    } else {
                        webForward.setEnabled(false);
                    }
                }
            }

            private void webBack() {

                progressBar.setVisibility(View.GONE);

                if (webBack != null) {
                    // The item follows the view's history each time a page finishes, so a first
                    // page leaves Back disabled.
                    if (webView.canGoBack()) {
                        webBack.setEnabled(true);
                    } else {
                        webBack.setEnabled(false);
                    }
                }
            }

            // Left empty: this screen has no use for the loaded item or the URL override.
            @Override
            public void onLoadedNewsItem(NewsItem newsItem) {
            }

            @Override
            public void onOverrideUrl() {
            }
        });
    }
}
