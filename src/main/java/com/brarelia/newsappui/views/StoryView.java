/*
 * Displays one story as a page in the story pager: it inflates a web view under a progress header,
 * loads the news item into the web view, and fades the page in once loading has advanced far
 * enough. The pager adapter drives it through onResume, onPause, onStop, onDestroy and
 * setVisibleHint. The web view client reports back through onPageLoadStart and onPageLoadFinish,
 * and the flags those calls set decide when analytics fire. The events are a load-time bucket from
 * the timer, a loaded-or-blank event two seconds after a load finishes, and an article view once
 * the page is active, loaded and visible. lastLoaded is shared by loadNewsItem and loadUrl, so
 * neither reloads what is already shown.
 */
package com.brarelia.newsappui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter;
import com.brarelia.newsappui.adapters.component.ComponentBinder;
import com.brarelia.newsappui.adapters.component.StandardComponentItemsKt;
import com.brarelia.newsappui.fragments.SimpleWebFragment;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.Timer;
import com.brarelia.newsappui.web.NBCWebView;
import com.brarelia.newsappui.web.NBCWebViewClient;
import com.brarelia.newsappui.web.StoryJSInterface;

/**
 * View for a story in a viewpager.
 */
public class StoryView extends FrameLayout
        implements LifecyclePagerAdapter.Item, TextSizer.Listener {

    private final NBCWebViewClient webViewClient;
    private final AnalyticsEventTracker eventTracker = D.I().getEventTracker();
    private final TextSizer textSizer = D.I().getTextSizer();
    private final StoryJSInterface storyJSInterface;
    public SimpleWebFragment webFragment;

    private boolean isLoading;
    /**
     * Starts true so the first onResume counts as a return from stop and reports the article view.
     */
    private boolean wasStopped;
    private String lastLoaded;
    private NewsItem newsItem;
    /**
     * Item for which an article view was last reported; onPageLoadFinish compares against it so a
     * reload of the same item is not reported twice.
     */
    private NewsItem lastTrackedNewsItem;
    private View progressHeader;
    private boolean active;
    private boolean isLoaded;
    private boolean isDestroyed;
    private boolean isVisible;
    private boolean webViewShown;

    public StoryView(final Context context,
                     NewsItem newsItem) {
        super(context);
        lastLoaded = "";
        this.newsItem = null;
        active = false;
        isLoaded = false;
        isDestroyed = false;
        isVisible = false;
        wasStopped = true;
        webViewShown = false;
        webViewClient = new NBCWebViewClient(this);
        // The page starts hidden until the adapter sends setVisibleHint.
        webViewClient.setVisibleHint(false);
        storyJSInterface = new StoryJSInterface();

        inflate(context, R.layout.story_view, this);
        webView = (NBCWebView) findViewById(R.id.webView);
        this.newsItem = newsItem;
        webView.setWebViewClient(webViewClient);
        progressHeader = findViewById(R.id.progressHeader);
        if (newsItem != null) {
            // The JS interface and header components are set up only when an item is given, so a
            // view built with null shows no header content.
            webView.useJSInterface(storyJSInterface);
            ComponentBinder binder = new ComponentBinder(progressHeader, 0);
            binder.bindComponents(StandardComponentItemsKt.newsItemViewComponents(this.newsItem));
            setExternalNote();
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                NBCLog.d("NBCWebView", "progress changed: "
                        + newProgress + ", "
                        + view.getContentHeight());
                // Shows the page early once content has height. At 60 percent with content it
                // shows, at 60 percent with no content it waits, and above 80 percent it shows
                // regardless.
                if ((newProgress > 50 && view.getContentHeight() > 0)
                        || newProgress > 80) {
                    showIfNeeded();
                }
            }
        });
        webView.requestFocus(View.FOCUS_DOWN);
    }

    private void setExternalNote() {
        if (newsItem.getLinkOut() != null) {
            Uri url = Uri.parse(newsItem.getLinkOut());
            // The note appears only when the link-out URL parses with a host, and that host is
            // shown in the loading_from text.
            if (!TextUtils.isEmpty(url.getHost())) {
                TextView loading = (TextView) findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);
                loading.setText(getResources().getString(R.string.loading_from, url.getHost()));
            }
        }
    }

    private void showIfNeeded() {
        // The fade runs once per load; onPageLoadStart clears webViewShown so the next load fades
        // in again.
        if (!webViewShown) {
            webView.animate().alpha(1).start();
            progressHeader.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressHeader.setVisibility(View.GONE);
                }
            }).start();
            webViewShown = true;
        }
    }

    /**
     * Display a new story in this view. Will replace the existing story if already loaded
     */
    public void loadStory(NewsItem item) {
        newsItem = item;
        // Clearing isLoading lets loadNewsItem start even while a previous load is still running.
        isLoading = false;
        loadNewsItem();
    }

    private void loadNewsItem() {
        // isLoading blocks a second load between onPageLoadStart and onPageLoadFinish, and a
        // destroyed view never loads.
        if (!isLoading && !isDestroyed && newsItem != null) {
            // A story already loaded is not reloaded, and the load timer starts only with a new load.
            if (!newsItem.getId().equals(lastLoaded)) {
                webView.loadNewsItem(newsItem);
                // Starts a 10 second timer. Its onTimeout reports UPDATE_TIME_LONG, and its
                // onComplete sorts faster loads into buckets.
                timer.start(10000L);
            }
            lastLoaded = newsItem.getId();
        }
    }

    public boolean isLoaded() {
        return isLoaded && !isDestroyed;
    }

    public void onPageLoadStart(String url) {
        if (!isDestroyed) {
            storyJSInterface.newsItemId = url;
            // Each new page load starts at the top, hidden behind a fully opaque progress header.
            webView.scrollTo(0, 0);
            webView.setAlpha(0);
            webViewShown = false;
            progressHeader.setAlpha(1);
            progressHeader.setVisibility(View.VISIBLE);
            // When the loaded URL is neither the item id nor its link-out, the header's icon and
            // label are cleared and the external note is shown again.
            if (newsItem != null
                    && !newsItem.getId().equals(url) && (newsItem.getLinkOut() == null || !newsItem.getLinkOut().equals(url))) {
                setExternalNote();
                ImageView icon = (ImageView) findViewById(R.id.itemview_icon);
                icon.setImageBitmap(null);
                TextView label = (TextView) findViewById(R.id.itemview_text);
                label.setText(null);
            }
            isLoading = true;
            isLoaded = false;
        }
    }

    public void onPageLoadFinish(String url) {
        showIfNeeded();
        // Search result pages under that prefix are passed back to the web fragment as its current
        // URL.
        if (webFragment != null
                && url.startsWith("http://www.today.com/search")) {
            webFragment.setUrl(url);
        }
        if (!isDestroyed) {
            // Load tracking is scheduled only when onPageLoadStart marked a load as running, so a
            // finish without a matching start is not counted.
            if (isLoading) {
                webView.postDelayed(trackingRunnable, 2000);
            }

            isLoaded = true;
            isLoading = false;
            // The article view is reported only when the item differs from the last one reported.
            onStoryVisibilityChanged(newsItem == null || newsItem.equals(lastTrackedNewsItem) ? false : true);
            timer.stop();
        }
    }

    public boolean hasContent() {
        // A page counts as having content only when its measured height exceeds the approximate
        // height of an empty page.
        return !isDestroyed && webView.getMeasuredHeight() > getResources().getDimension(R.dimen.empty_page_height_approx);
    }

    private void onStoryVisibilityChanged(boolean trackEvent) {
        // All four conditions must hold: resumed, not destroyed, loaded and visible. Otherwise
        // nothing is posted or tracked, and lastTrackedNewsItem stays unchanged.
        if (active && !isDestroyed && isLoaded && isVisible) {
            webView.postDelayed(notifyRunnable, 2000);
            if (trackEvent && newsItem != null) {
                eventTracker.trackPageArticle(newsItem);
                if (D.I().getAppConfig().getConfig().getAppIndexingEnabled()) {
                    D.I().getAppIndexer().startArticleView(newsItem);
                }
            }
            lastTrackedNewsItem = newsItem;
        }
    }

    public void onResume() {
        webView.onResume();
        active = true;
        loadNewsItem();
        textSizer.addListener(this);
        // Resuming reports the article view again only after a stop, not after a pause alone.
        if (wasStopped) {
            onStoryVisibilityChanged(true);
        }
        wasStopped = false;
    }

    public void onPause() {
        active = false;
        // Text size changes reach this view only between onResume and onPause.
        textSizer.removeListener(this);
        webView.onPause();
    }

    @Override
    public void setVisibleHint(boolean visible) {
        isVisible = visible;
        webView.setVisibleHint(visible);
        webViewClient.setVisibleHint(visible);
        onStoryVisibilityChanged(true);
    }

    public void onStop() {
        wasStopped = true;
    }

    /**
     * Safely destroy the View after the activity/fragment has been destroyed
     */
    public void onDestroy() {
        // Repeated calls do nothing. The web view is detached from its parent before it is
        // destroyed, and pending runnables are removed so they do not run afterwards.
        if (!isDestroyed) {
            isDestroyed = true;
            // Unlink webview
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.stopLoading();
            webView.removeCallbacks(trackingRunnable);
            webView.removeCallbacks(notifyRunnable);
            webView.destroy();
        }
    }

    Timer timer = new Timer() {
        @Override
        protected void onTimeout() {
            eventTracker.trackEventStoryLoadTime(newsItem.getId(), AnalyticsAction.UPDATE_TIME_LONG);
        }

        @Override
        protected void onComplete() {
            long diff = getElapsedTimeMillis();
            // Completed loads are bucketed: 7000 ms reports medium, 4500 ms reports short, and
            // 3000 ms or less reports nothing.
            if (diff > 6000L) {
                eventTracker.trackEventStoryLoadTime(newsItem.getId(), AnalyticsAction.UPDATE_TIME_MED);
            } else if (diff > 3000L) {
                eventTracker.trackEventStoryLoadTime(newsItem.getId(), AnalyticsAction.UPDATE_TIME_SHORT);
            }
        }
    };
    private NBCWebView webView;

    private final Runnable trackingRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed) {
                if (hasContent()) {
                    eventTracker.trackEventStoryLoad();
                } else {
                    eventTracker.trackEventStoryLoadBlank();
                }
            }
        }
    };

    // Delayed callback to notify the web view that the story is displayed
    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed) {
                webView.onStoryDisplayed();
            }
        }
    };

    public void loadUrl(String url) {
        if (!url.equals(lastLoaded)) {
            webView.loadUrl(url);
        }
        lastLoaded = url;
    }

    public float getWebScrollY() {
        return webView.getScrollY();
    }

    public float getWebScrollMaxY() {
        // Content height is scaled to screen pixels and the view height is subtracted. Content of
        // 2000 at scale 1.5 in a 1000 px view gives 1999 × 1.5 − 1000 = 1998.5.
        return (webView.getContentHeight() - 1) * webView.getScale() - webView.getHeight();
    }

    @Override
    public void sizeChanged(int percent) {
        // The percentage goes straight to the web view's text zoom, where 100 is the default size.
        webView.setTextZoom(percent);
    }
}
