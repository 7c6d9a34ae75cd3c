/*
 * Times page loads, reports them to Statistics and forwards page start and finish to an optional
 * StoryView. It also decides where each clicked link goes: intent urls go to ActivityStarter,
 * non-web schemes are launched externally, rtsp urls open in a viewer app, story-host urls are
 * fetched as a NewsItem for the StoryView, and other http(s) urls open the main activity. The
 * visibleHint field, set by the host, gates both the link filtering and the activity launches. The
 * lastKickedUrl field, set in onPageStarted, lets the WebView load the page it has just started.
 */
package com.brarelia.newsappui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.instrumentation.Statistics;
import com.brarelia.newsappcommon.instrumentation.StopWatch;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.newsappui.views.StoryView;

import rx.android.schedulers.AndroidSchedulers;

/**
 * This is a base class for handling story links. To support overriding
 * default behaviors, please inherit from this class and introduce your
 * customized behaviors there.
 */
public class NBCWebViewClient extends WebViewClient {
    /**
     * Elapsed page times are sampled into PAGE_LOAD_STATS when isStory is true and into
     * EXTERNAL_PAGE_LOAD_STATS otherwise.
     */
    private final String PAGE_LOAD_STATS = "PageLoad";
    private final String EXTERNAL_PAGE_LOAD_STATS = "ExternalPageLoad";
    private final String STORY_LOAD_STATS = "StoryLoad";

    private final AnalyticsEventTracker eventTracker;
    private final Statistics statistics;
    private final ApplicationConfiguration appConfig;
    private final StoryView storyView;

    /**
     * Stays null until setVisibleHint is called. While null, links are not filtered as hidden, and
     * handleUrlWithActivity launches nothing, because it needs an explicit true.
     */
    private Boolean visibleHint;
    private boolean isStory;
    private StopWatch stopwatch;
    /**
     * Holds the url passed to the most recent onPageStarted. shouldOverrideUrlLoading returns
     * false for that same url.
     */
    private String lastKickedUrl;

    /**
     * Creates a client without a StoryView to notify about page loads and stories.
     */
    public NBCWebViewClient() {
        this(null);
    }

    public NBCWebViewClient(final StoryView storyView) {
        this.eventTracker = D.I().getEventTracker();
        this.statistics = D.I().getStatistics();
        this.appConfig = D.I().getAppConfig();
        this.visibleHint = null;
        this.isStory = false;
        this.stopwatch = new StopWatch("WebViewClient", "Timing");

        this.storyView = storyView;
    }

    private void dumpForState(String state, String url, String vurl, String ourl) {
        NBCLog.d("NBCWebViewClient", "*****" + state + "*****");
        NBCLog.d("NBCWebViewClient", "        : " + url);
        NBCLog.d("NBCWebViewClient", "    wvu : " + vurl);
        NBCLog.d("NBCWebViewClient", "    wvou: " + ourl);
        NBCLog.d("NBCWebViewClient", "**********");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The elapsed time runs from the start() call in onPageStarted, so the stopwatch must be
        // marked here before it is sampled.
        stopwatch.mark("onPageFinished " + url);
        stopwatch.report();
        if (isStory) {
            statistics.addSample(PAGE_LOAD_STATS, stopwatch.getElapsed());
        }
        else {
            statistics.addSample(EXTERNAL_PAGE_LOAD_STATS, stopwatch.getElapsed());
        }
        statistics.report(STORY_LOAD_STATS);
        statistics.report(PAGE_LOAD_STATS);
        statistics.report(EXTERNAL_PAGE_LOAD_STATS);

        dumpForState("onPageFinished", url, view.getUrl(), view.getOriginalUrl());
        if (storyView != null) {
            storyView.onPageLoadFinish(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Recorded before timing starts, so a later shouldOverrideUrlLoading for this exact url
        // falls into the first branch.
        lastKickedUrl = url;

        stopwatch.start();
        stopwatch.mark("onPageStarted " + url);

        dumpForState("oneageStarted", url, view.getUrl(), view.getOriginalUrl());

        if (storyView != null) {
            storyView.onPageLoadStart(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True tells the WebView not to load the url itself. Only the first branch and js-frame
        // urls set it to false.
        boolean override = true;

        // The cast throws ClassCastException if this client is attached to a WebView that is not
        // an NBCWebView.
        NBCWebView webv = (NBCWebView) view;
        NBCLog.v("NBCWebViewClient", "url loading " + url);

        Uri uri = Uri.parse(url);
        // Example: with visibleHint false and a url outside the story hosts, the result is false
        // and the WebView loads the url in place. With visibleHint null, that check is skipped.
        if (uri == null
                || visibleHint != null && !visibleHint && !appConfig.getConfig().isUrlFromValidStoryHost(url)  // while hidden, only story urls are handled
                || url.equals(lastKickedUrl)) {  // the url of the page that was just started is left to the WebView
            override = false;
        }
        else if ("intent".equals(uri.getScheme())) {
            ActivityStarter.launchIntentOrStore(view.getContext(), uri);
        }
        else if (!"js-frame".equals(uri.getScheme()) && !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme()) && !"rtsp".equals(uri.getScheme())) {
            ActivityStarter.launchExternal(view.getContext(), uri);
        }
        else if ("rtsp".equals(uri.getScheme())) {
            doRTSP(view, uri);
        }
        else // js-frame / http(s) cases, may or may not be handled
        {
            // Returns true at once, while the story is fetched asynchronously.
            if (appConfig.getConfig().isUrlFromValidStoryHost(url)) {
                loadStory(url, webv);
            }
            else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                handleUrlWithActivity(webv, url);
            }
            else {
                // js-frame urls are left to the WebView
                override = false;
            }
        }

        return override;
    }

    public void setVisibleHint (boolean visibleHint) {
        this.visibleHint = visibleHint;
    }

    /**
     * The id is the full clicked url. The result is observed on the main thread because the
     * StoryView and activity start are touched there.
     */
    private void loadStory(final String id, final NBCWebView webv) {
        D.I().getApiManager().getNewsItemIfNotLocal(id)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ReportErrorObserver<NewsItem>("NBCWebViewClient:shouldOverrideUrl") {
            @Override
            public void onNext(NewsItem newsItem) {
                NBCLog.d("WebViewClient", "onNext: " + newsItem);
                // If there is no item or no StoryView, the url is opened in the main activity
                // instead, as on error.
                if (newsItem == null || storyView == null) {
                    handleUrlWithActivity(webv, id);
                }
                else {
                    storyView.loadStory(newsItem);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                D.I().getCrashManager().reportNonfatal(throwable, "webclient:getNewsItem");
                handleUrlWithActivity(webv, id);
            }
        });
    }

    private void handleUrlWithActivity (View view, final String url) {
        // Only an explicit true launches the activity. When hidden or unset, the url is dropped,
        // and since shouldOverrideUrlLoading already returned true, nothing loads.
        if (visibleHint != null && visibleHint) {
            final Bundle bundle = new Bundle();
            bundle.putString("id", url);

            ActivityStarter.startMainActivity(view.getContext(), bundle);
        }
    }

    private void doRTSP (WebView view, Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        // Needed so startActivity works when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no app can play the stream, the failure is caught and logged, and the click does
        // nothing.
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            NBCLog.w("DEBUG", "", e);
        }
    }

    @Override
    public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // Every load error counts as a story load error, whether or not the page was a story.
        eventTracker.trackEventStoryLoadError();
        NBCLog.i("NBCWEB", String.format("Error! code:%d desc:%s url:%s", errorCode, description, failingUrl));
    }
}
