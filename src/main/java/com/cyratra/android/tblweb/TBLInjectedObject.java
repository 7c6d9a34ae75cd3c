/*
 * Exposes Java methods to the page running inside a WebView and turns the page's calls into SDK
 * actions: render success and failure, resizes, clicks, monitor data, layout-change requests and
 * stories events. Bridge methods arrive off the main thread, so most of them post their work to a
 * main-looper Handler. Every posted task rechecks the web view manager, because clearDependencies
 * may null it and drop pending tasks in between. When the page reports init data, observers run
 * once, and the built-in observer registers page event handlers that call back into methods of
 * this object named exactly like the events. The publisher id is fetched from the page after a
 * successful render and is later sent with each click report.
 */
package com.cyratra.android.tblweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cyratra.android.R;
import com.cyratra.android.TBLWebView;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.requests.kusto.TBLGlobalMessageKustoReport;
import com.cyratra.android.listeners.TBLWebListener;
import com.cyratra.android.stories.StoriesInternalListener;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLOnClickHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Dependencies come in through the constructor. clearDependencies is the only place that nulls the
 * manager and the context, and setStoriesInternalListener is the only setter.
 */
class TBLInjectedObject {

    private static final String TAG = TBLInjectedObject.class.getSimpleName();

    /**
     * Key the page echoes back to onDataRetrieved. The JS built in onRenderSuccess embeds this
     * same string, so both must match for the publisher id to be stored.
     */
    private static final String DATA_KEY_PUBLISHER_ID = "DATA_KEY_PUBLISHER_ID";

    /**
     * Event names double as the names of the bridge methods the page calls, because addJsCallbacks
     * registers each name as both the event and the method. Renaming one requires renaming the
     * matching public method.
     */
    private static final String CAROUSEL_TOUCH_EVENT = "carouselTouchStart";

    private static final String UPDATE_CONTENT_COMPLETED_EVENT = "updateContentComplete";

    private static final String DID_LOAD_RBOX = "didLoadRbox";

    private static final String OMSDK_WIDGET_CARD_VISIBLE = "widgetTrackVisible";

    private static final String OMSDK_WIDGET_TRACK_VISIBLE_END_SESSION = "widgetTrackVisibleEndSession";

    /**
     * Observers are notified once, in insertion order, when the page delivers its init data;
     * additions after that are refused.
     */
    private ArrayList<TBLWebInitDataObserver> mTBLWebInitDataObservers;

    /**
     * Set before observers are notified and never reset, so addJsInitDataObserver rejects any
     * observer registered after the first init-data call.
     */
    private boolean onJsInitDataAvailableCalled;

    private TBLWebViewManager mTBLWebViewManager;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLOnClickHelper mTBLOnClickHelper;
    private TBLWebListener mTBLWebListener;
    private StoriesInternalListener mStoriesInternalListener;

    private Context mActivityContext;

    /**
     * Filled only by onDataRetrieved. It stays null until the page answers the request sent from
     * onRenderSuccess, so a click before that reports a null publisher name.
     */
    private String mPublisherName;

    /**
     * Bound to the main looper, so work posted by bridge calls, which arrive on another thread,
     * runs on the UI thread; clearDependencies empties its queue.
     */
    private Handler mMainHandler;

    TBLInjectedObject(Context context, TBLWebViewManager webViewManager,
                      TBLNetworkManager tblInternalNetworkManager, TBLOnClickHelper onClickHelper, TBLWebListener tblWebListener) {

        mActivityContext = context;
        mTBLWebViewManager = webViewManager;
        mTBLNetworkManager = tblInternalNetworkManager;
        mTBLOnClickHelper = onClickHelper;
        mTBLWebListener = tblWebListener;

        mMainHandler = new Handler(Looper.getMainLooper());

        mTBLWebInitDataObservers = new ArrayList<>();
        onJsInitDataAvailableCalled = false;
        // Registration waits until init data arrives. Even then each addCallbackOnEvent posts its
        // JS to the main thread, so the handlers reach the page only after earlier queued tasks.
        // The first group calls no-argument methods; the last two pass the page's single argument
        // through as a string.
        addJsInitDataObserver(new TBLWebInitDataObserver() {
            @Override
            public void onData(String json) {
                addJsCallbacks(CAROUSEL_TOUCH_EVENT, UPDATE_CONTENT_COMPLETED_EVENT);
                addJsCallbacks(OMSDK_WIDGET_CARD_VISIBLE);
                addJsCallbacks(OMSDK_WIDGET_TRACK_VISIBLE_END_SESSION);

                addJsCallbacks(STORIES_FINISHED_SHOWING_VERTICAL_UI_EVENT);
                addJsCallbacks(STORIES_CAROUSEL_TOPICS_FAILED_TO_LOAD_EVENT);
                addJsCallbacks(DID_LOAD_RBOX);
                addJsCallbackWithArgument(STORIES_VERTICAL_UI_DID_OPEN_EVENT);
                addJsCallbackWithArgument(STORIES_UNIT_CONTENT_LOADED_EVENT);
            }
        });
    }

    void clearDependencies() {
        // A null token removes every pending runnable and message, so tasks posted by earlier
        // bridge calls never run. Tasks posted later still run but find the manager null and
        // return.
        mMainHandler.removeCallbacksAndMessages(null);
        mTBLWebViewManager = null;
        mTBLWebInitDataObservers.clear();
        mActivityContext = null;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean isAlive() {
        if (mTBLWebViewManager != null) {
            TBLLogger.d(TAG, "isAlive: " + mTBLWebViewManager.isAlive());
            return mTBLWebViewManager.isAlive();
        } else {
            TBLLogger.d(TAG, "isAlive called but mWebViewManager is null, return isAlive = false ");
            return false;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean isMonitoringEnabled() {
        // Reports false after clearDependencies instead of asking the manager.
        return mTBLWebViewManager != null && mTBLWebViewManager.isSdkMonitorEnabled();
    }


    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getLogLevel() {
        // Maps Android log priorities to a 0 to 3 scale for the page: VERBOSE and DEBUG give 0,
        // INFO gives 1, WARN gives 2, and anything else, such as ERROR or ASSERT, gives 3.
        switch (TBLLogger.getLogLevel()) {
            case Log.VERBOSE:
            case Log.DEBUG:
                return 0;
            case Log.INFO:
                return 1;
            case Log.WARN:
                return 2;
            default:
                return 3;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getExternalRects() {
        if (mTBLWebViewManager == null) {
            // After clearDependencies the page gets an empty string rather than null.
            return "";
        }
        return mTBLWebViewManager.getVisibleBounds();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getDeviceData() {
        String deviceData = mTBLWebViewManager == null ? "" : mTBLWebViewManager.getDeviceData();
        TBLLogger.d(TAG, "getDeviceData() called with [ " + deviceData + " ]");
        return deviceData;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void collectPendingEvents() {
        // Runs on the main thread; if the manager was cleared before the task runs, nothing is
        // collected.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTBLWebViewManager == null) {
                    return;
                }
                mTBLWebViewManager.collectPendingEvents();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onPlacementResize(final String placementName, final int height) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTBLWebViewManager == null) {
                    return;
                }
                notifyResizeToListeners(placementName, height);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onRenderSuccess(final String placementName, final int height) {
        // Only the post itself is guarded here; an exception thrown inside run() on the main
        // thread is not caught by this block.
        try {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mTBLWebViewManager == null) {
                        return;
                    }

                    // Builds a call that asks the page for its publisher id and hands it back to
                    // onDataRetrieved under DATA_KEY_PUBLISHER_ID, which stores it in
                    // mPublisherName for later click reports.
                    String jsString = String.format("%1$s.onDataRetrieved(\"%2$s\", taboolaMobile.getPublisherId())", "taboolaNative", DATA_KEY_PUBLISHER_ID);
                    mTBLWebViewManager.callJsFunction(jsString);

                    // The manager is marked rendered and the monitor informed before listeners are
                    // called. Listeners then hear about the resize first and the render second.
                    mTBLWebViewManager.setDidRender(true);
                    if (mTBLWebViewManager.isSdkMonitorEnabled()) {
                        mTBLWebViewManager.sendRenderSuccessful(placementName);
                    }

                    notifyResizeToListeners(placementName, height);
                    notifyRenderToListeners(placementName, height);
                }
            });
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
        }
    }

    private void notifyResizeToListeners(String placementName, int height) {
        if (mTBLWebListener != null) {
            mTBLWebListener.onResize(placementName, height);
        }
    }

    private void notifyRenderToListeners(String placementName, int height) {
        if (mTBLWebListener != null) {
            mTBLWebListener.onRenderSuccessful(placementName, height);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onOrientationChange(final int naturalHeight) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike resize and render, this returns early when either the manager or the
                // listener is missing.
                if (mTBLWebViewManager == null || mTBLWebListener == null) {
                    return;
                }
                mTBLWebListener.onOrientationChange(naturalHeight);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onRenderFailure(final String placementName, final String errorMessage) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The whole body, including the listener call, runs inside the try, so a throwing
                // listener is logged instead of reaching the main looper.
                try {
                    if (mTBLWebViewManager == null) {
                        return;
                    }

                    if (mTBLWebViewManager.isSdkMonitorEnabled()) {
                        mTBLWebViewManager.sendRenderFailed(placementName);
                    }

                    onRenderFailureRunLast(placementName, errorMessage);
                } catch (Exception e) {
                    TBLLogger.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void onRenderFailureRunLast(String placementName, String errorMessage) {
        if (mTBLWebListener != null) {
            mTBLWebListener.onRenderFailed(placementName, errorMessage);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onMonitorDataRetrieved(final String type, String dataName, String value) {
        // Runs directly on the calling bridge thread, not posted.
        if (mTBLWebViewManager != null && mTBLWebViewManager.isSdkMonitorEnabled()) {
            mTBLWebViewManager.sendMonitorData(type, dataName, value);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void handleAttributionClick(final String url) {
        // TextUtils.isEmpty covers both null and "", so nothing is posted for either.
        if (!TextUtils.isEmpty(url)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mTBLWebViewManager == null) {
                        return;
                    }
                    // Opens with the web view's own context rather than mActivityContext.
                    TBLOnClickHelper.openUrlInTabsOrBrowser(mTBLWebViewManager.getWebView().getContext(), url);
                }
            });
        } else {
            TBLLogger.d(TAG, "Failed to open in tabs or browser, url is empty or null");
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onItemClick(final String jsonString) {
        TBLLogger.d(TAG, String.format("onItemClick with data %s", jsonString));
        String title;
        String loggerUrl;
        String pageUrl;
        boolean isOrganic = false;
        String itemId;
        String placementName;
        String customData = null;
        // Null means the JSON had no isStories key; onClick treats null like false.
        Boolean isStories = null;
        // Text fields use optString, which yields "" when a key is missing, so a missing field
        // only logs. The two booleans and customData each sit in their own try: one malformed
        // value logs and keeps its default (false, null, null) while the rest still apply.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            title = jsonObject.optString("title");
            if (TextUtils.isEmpty(title)) {
                TBLLogger.d(TAG, "onItemClick didn't received title data");
            }

            loggerUrl = jsonObject.optString("loggerUrl");
            if (TextUtils.isEmpty(loggerUrl)) {
                TBLLogger.d(TAG, "onItemClick didn't received loggerUrl data");
            }

            pageUrl = jsonObject.optString("pageUrl");
            if (TextUtils.isEmpty(pageUrl)) {
                TBLLogger.d(TAG, "onItemClick didn't received pageUrl data");
            }

            try {
                if (jsonObject.has("isOrganic")) {
                    isOrganic = jsonObject.getBoolean("isOrganic");
                } else {
                    TBLLogger.d(TAG, "onItemClick didn't received isOrganic data");
                }
            } catch (Throwable throwable) {
                TBLLogger.e(TAG, String.format("onItemClick failed to parse isOrganic data, message: %s", throwable.getLocalizedMessage()));
            }

            itemId = jsonObject.optString("itemId");
            if (TextUtils.isEmpty(itemId)) {
                TBLLogger.d(TAG, "onItemClick didn't received itemId data");
            }

            placementName = jsonObject.optString("placementName");
            if (TextUtils.isEmpty(placementName)) {
                TBLLogger.d(TAG, "onItemClick didn't received placementName data");
            }

            try {
                if (jsonObject.has("isStories")) {
                    isStories = jsonObject.getBoolean("isStories");
                } else {
                    TBLLogger.d(TAG, "onItemClick didn't received isStories data");
                }
            } catch (Throwable throwable) {
                TBLLogger.e(TAG, String.format("onItemClick failed to parse isStories data, message: %s", throwable.getLocalizedMessage()));
            }

            try {
                if (jsonObject.has("customData")) {
                    customData = jsonObject.getString("customData");
                } else {
                    TBLLogger.d(TAG, "onItemClick didn't received customData data");
                }
            } catch (Throwable throwable) {
                TBLLogger.e(TAG, String.format("onItemClick failed to parse customData data, message: %s", throwable.getLocalizedMessage()));
            }
        } catch (Throwable throwable) {
            String error = String.format("Failed to parse onItemClick from ML, message %s", throwable.getLocalizedMessage());
            TBLLogger.e(TAG, error);
            sendFailedToParseOnItemClickToKusto(error);
            return;
        }

        // Calls the eight-argument onClick directly, still on the bridge thread; that overload
        // does the main-thread posting.
        try {
            onClick(title, pageUrl, loggerUrl, isOrganic, itemId, placementName, isStories, customData);
        } catch (Throwable throwable) {
            String error = String.format("Failed to parse onItemClick from ML, message %s", throwable.getLocalizedMessage());
            TBLLogger.e(TAG, error);
            sendFailedToParseOnItemClickToKusto(error);
        }
    }

    private void sendFailedToParseOnItemClickToKusto(String error) {
        // Sends only when the random value times ten is at most 1, about one call in ten. For
        // example, 0.05 gives 0.5 and is sent, while 0.3 gives 3 and returns.
        if ((Math.random() * 10) > 1) { // sampling of counters events
            return;
        }
        TBLGlobalMessageKustoReport tblGlobalMessageKustoReport = new TBLGlobalMessageKustoReport(error);
        mTBLNetworkManager.getKustoHandler().sendEventToKusto(tblGlobalMessageKustoReport, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClick(String title, final String pageUrl, final String loggerUrl, final boolean isOrganic, final String itemId, final String placementName) {
        // Shorter bridge signatures fill the missing trailing arguments with null and delegate,
        // ending in the eight-argument version.
        onClick(title, pageUrl, loggerUrl, isOrganic, itemId, placementName, null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClick(String title, final String pageUrl, final String loggerUrl, final boolean isOrganic, final String itemId, final String placementName, String customData) {
        onClick(title, pageUrl, loggerUrl, isOrganic, itemId, placementName, null, customData);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClick(String title, final String pageUrl, final String loggerUrl, final boolean isOrganic, final String itemId, final String placementName, Boolean isStories, String customData) {
        TBLLogger.d(TAG, "onClick() called with: title = [" + title + "], pageUrl = [" + pageUrl + "], loggerUrl = [" + loggerUrl + "], isOrganic = [" + isOrganic + "], itemId = [" + itemId + "], placementName = [" + placementName + "], customData = [" + customData + "]");

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTBLWebViewManager == null) {
                    return;
                }

                // The pre-click report goes out first, for every click, whatever the listener
                // later decides.
                mTBLNetworkManager.getTrackingHandler().reportPreClick(mActivityContext.getApplicationContext(),
                   mPublisherName, pageUrl, mTBLWebViewManager.getSdkType());

                // The manager's override wins when it is non-null; otherwise the helper's value is
                // used.
                Boolean shouldAllowNonOrganicClick = mTBLWebViewManager.shouldAllowNonOrganicClickOverride();
                if (shouldAllowNonOrganicClick == null) {
                    shouldAllowNonOrganicClick = mTBLOnClickHelper.getShouldAllowNonOrganicClickOverride();
                }

                if (mTBLWebViewManager.isSdkMonitorEnabled()) {
                    mTBLWebViewManager.sendPlacementClicked(placementName);
                }

                boolean shouldPerformNativeAction = true;
                if (mTBLWebListener != null) {
                    TBLLogger.d(TAG, " mTaboolaListener.onItemClick() called from main lopper from " + TAG);
                    String tag = mTBLWebViewManager.getTag();
                    // Listeners get the placement name joined to the manager's tag when one
                    // exists. Placement "feed" with tag "t1" becomes "feed##t1"; an empty or null
                    // tag leaves "feed".
                    String taggedPlacementName = TextUtils.isEmpty(tag) ? placementName : placementName + "##" + tag;

                    shouldPerformNativeAction = mTBLWebListener.onItemClick(taggedPlacementName, itemId, pageUrl, isOrganic, customData);
                }

                // True from the listener, or no listener at all, opens loggerUrl natively. The
                // slide-up and fade-out animations are used only when stories is enabled on the
                // manager and isStories is exactly true. False means the publisher wants to handle
                // the click, which the branches below check.
                if (shouldPerformNativeAction) {
                    if (mTBLWebViewManager.isStoriesEnabled() && isStories != null && isStories) {
                        mTBLOnClickHelper.openClickUrl(mActivityContext, loggerUrl,
                                R.anim.slide_up, R.anim.fade_out);
                    } else {
                        mTBLOnClickHelper.openClickUrl(mActivityContext, loggerUrl);
                    }
                } else {
                    TBLClickCustomData customDataObj = new TBLClickCustomData(customData);
                    boolean didPublisherHandleClick = false;
                    // An audience-exchange item, as read from customData, counts as handled by the
                    // publisher only when the manager allows that override; then nothing else
                    // happens.
                    if (mTBLWebViewManager.getShouldAllowAudienceExchangeClickOverride() && customDataObj.getIsAudienceExchange()) {
                        didPublisherHandleClick = true;
                    }
                    if (didPublisherHandleClick) {
                        TBLLogger.d(TAG, "onItemClick: Audience Exchange item handled by publisher");
                    } else {
                        // Otherwise the publisher may suppress the native open only for organic
                        // items or when non-organic overrides are allowed, and the click is then
                        // fired back into the page. For example, isOrganic false with the override
                        // resolved to false falls through to opening the URL anyway.
                        if (isOrganic || shouldAllowNonOrganicClick) {
                            notifyClick(loggerUrl);
                        } else {
                            TBLLogger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”.Can only override default click action for organic items");

                            if (mTBLWebViewManager.isStoriesEnabled() && isStories != null && isStories) {
                                mTBLOnClickHelper.openClickUrl(mActivityContext, loggerUrl,
                                        R.anim.slide_up, R.anim.fade_out);
                            } else {
                                mTBLOnClickHelper.openClickUrl(mActivityContext, loggerUrl);
                            }
                        }
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onDataRetrieved(final String dataKey, final String data) {
        // Only the publisher-id key is recognised; any other key is logged and ignored. Runs on
        // the bridge thread.
        switch (dataKey) {

            case DATA_KEY_PUBLISHER_ID:
                mPublisherName = data;
                break;
            default:
                TBLLogger.e(TAG, "Unknown data key: " + dataKey);
                break;
        }
    }

    private void notifyClick(final String loggerUrl) {
        if (mTBLWebViewManager == null) {
            return;
        }

        // Runs inline when already on the main thread, as when called from onClick's posted task;
        // otherwise it posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            fireClickThroughML(loggerUrl);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fireClickThroughML(loggerUrl);
                }
            });
        }
    }

    private void fireClickThroughML(String loggerUrl) {
        // JSONObject.quote escapes and wraps the URL so it forms a valid JS string literal, and
        // String.valueOf turns a null URL into the text "null". Example: a"b becomes "a\"b".
        String jsString = "taboolaMobile.fireClickEvent(" + JSONObject.quote(String.valueOf(loggerUrl)) + ")";
        mTBLWebViewManager.callJsFunction(jsString);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onJsInitDataAvailable(String jsonData) {
        // The flag is set before the loop, so an observer that calls addJsInitDataObserver during
        // onData is refused rather than appended mid-iteration.
        onJsInitDataAvailableCalled = true;
        for (int i = 0; i < mTBLWebInitDataObservers.size(); i++) {
            mTBLWebInitDataObservers.get(i).onData(jsonData);
        }
    }

    public void addJsInitDataObserver(TBLWebInitDataObserver observer) {
        // Late observers are only logged, never queued, so they must be added before the page's
        // init data arrives.
        if (onJsInitDataAvailableCalled) {
            TBLLogger.e(TAG, "InjectedObject | addJsInitDataObserver | Not adding JsInitDataObserver. JS Init event already happened.");
        } else {
            mTBLWebInitDataObservers.add(observer);
        }
    }

    // region Stories SDK Callbacks
    /*
     ********************************************************************************************
     ********************************* BEGINNING OF STORIES CODE ********************************
     ********************************************************************************************
     */

    private static final String STORIES_FINISHED_SHOWING_VERTICAL_UI_EVENT = "finishedShowingVerticalUI";

    /**
     * Stories event names, registered by the constructor's observer like the events above.
     */
    private static final String STORIES_CAROUSEL_TOPICS_FAILED_TO_LOAD_EVENT = "carouselTopicsFailedToLoad";

    private static final String STORIES_VERTICAL_UI_DID_OPEN_EVENT = "verticalUIDidOpen";

    private static final String STORIES_UNIT_CONTENT_LOADED_EVENT = "carouselTopicsLoaded";

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void carouselTouchStart() {
        // Forwards only when the manager exists and the web view is a TBLWebView; other WebView
        // types ignore the touch.
        if (mTBLWebViewManager != null) {
            WebView webView = mTBLWebViewManager.getWebView();
            if (webView instanceof TBLWebView) {
                ((TBLWebView) webView).carouselTouchStart();
            }
        }
    }

    private void addCallbackOnEvent(String jsCallbackName, final String functionName) {
        addCallbackOnEvent(jsCallbackName, functionName, false);
    }

    /**
     * Registers each name as both the page event and the bridge method to call, with no argument.
     */
    private void addJsCallbacks(String... callbackNames) {
        for (String functionName : callbackNames) {
            addCallbackOnEvent(functionName, functionName);
        }
    }

    private void addJsCallbackWithArgument(String... callbackNames) {
        for (String functionName : callbackNames) {
            addCallbackOnEvent(functionName, functionName, true);
        }
    }

    private void addCallbackOnEvent(String jsCallbackName, final String functionName, final boolean withArgument) {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTBLWebViewManager != null) {
                    // Example: ("verticalUIDidOpen", true) registers a page handler taking a and
                    // calling the native verticalUIDidOpen(a). With false, both the parameter list
                    // and the call arguments are empty.
                    String argument = withArgument ? "a" : "";
                    String jsRegisterString = String.format("taboolaBridge.on(\"%s\",  function(%s){ taboolaNative.%s(%s) })",
                            jsCallbackName, argument, functionName, argument);
                    TBLLogger.d(TAG, "addCallbackOnEvent | jsRegisterString = " + jsRegisterString);
                    mTBLWebViewManager.callJsFunction(jsRegisterString);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void reportAction(int reportType, String data) {
        // Forwarded on the bridge thread without posting.
        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.reportUserAction(reportType, data);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void updateContentComplete() {
        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.updateContentCompleted();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void widgetTrackVisible() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread and skipped if the manager was cleared first.
                if (mTBLWebViewManager != null) {
                    mTBLWebViewManager.reportOmWidgetVisible();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void widgetTrackVisibleEndSession() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTBLWebViewManager != null) {
                    mTBLWebViewManager.omWidgetVisibleEndSession();
                }
            }
        });
    }

    /**
     * Placement-type values sent by the page in onWebviewContentUpdate. The third is also the
     * default when the key is absent, and that value suppresses the unit-type change.
     */
    private static final int MOBILE_LOADER_WANTS_WIDGET = 1;
    private static final int MOBILE_LOADER_WANTS_FEED = 0;
    private static final int MOBILE_LOADER_DOESNT_WANT_UNIT_CHANGE = -529;

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onWebviewContentUpdate(String arguments) {
        TBLLogger.d(TAG, "onWebviewContentUpdate() | Called with jsonArgs: " + arguments);
        try {
            // Example: {"height":500,"placementName":"p","placementType":0} posts render success
            // for p at 500, logs the Feed request, then posts mlRequestsUnitTypeChange(2, "p",
            // 500). Both go through the same main Handler, so the render notification runs before
            // the change. A missing height gives 0, and invalid JSON is logged with nothing else
            // done.
            JSONObject jsonArgs = new JSONObject(arguments);
            final int height = jsonArgs.optInt("height");
            final String placementName = jsonArgs.optString("placementName");
            // onRenderSuccess posts its own task, so this call returns immediately.
            onRenderSuccess(placementName, height);
            if (mTBLWebViewManager != null) {
                final int placementType = jsonArgs.optInt("placementType", MOBILE_LOADER_DOESNT_WANT_UNIT_CHANGE);
                printMLRequest(placementType);
                if (placementType != MOBILE_LOADER_DOESNT_WANT_UNIT_CHANGE) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTBLWebViewManager != null) {
                                mTBLWebViewManager.mlRequestsUnitTypeChange(convertPlacementType(placementType), placementName, height);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, "onWebviewContentUpdate() | Exception: " + e.getLocalizedMessage());
        }
    }

    private void printMLRequest(int placementType) {
        String log = null;
        // Values other than the two known types produce no log.
        switch (placementType) {
            case MOBILE_LOADER_WANTS_WIDGET:
                log = String.format("onWebviewContentUpdate() | MobileLoader requested layout change to %s.", "Widget");
                break;
            case MOBILE_LOADER_WANTS_FEED:
                log = String.format("onWebviewContentUpdate() | MobileLoader requested layout change to %s.", "Feed");
                break;
        }
        if (log != null) {
            TBLLogger.d(TAG, log);
        }
    }

    // Maps the MobileLoader placement type to the SDK unit type: 2 for feed, 1 for widget
    private int convertPlacementType(int placementType) {
        // The widget case falls through into default without a break. The check inside default
        // keeps the error log for unknown values only; 7, for example, logs an error and still
        // maps to 1.
        int convertedType;
        switch (placementType) {
            case MOBILE_LOADER_WANTS_FEED:
                TBLLogger.d(TAG, "convertPlacementType() | MobileLoader requested conversion to Feed.");
                convertedType = 2;
                break;
            case MOBILE_LOADER_WANTS_WIDGET:
                TBLLogger.d(TAG, "convertPlacementType() | MobileLoader requested conversion to PAGE_BOTTOM Widget.");
            default:
                if (placementType != MOBILE_LOADER_WANTS_WIDGET) {
                    TBLLogger.e(TAG, "convertPlacementType() | Unrecognized \"MobileLoader placement type\" (" + placementType + ").");
                }
                convertedType = 1;
        }
        return convertedType;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void carouselTopicsLoaded(final String jsonString) {
        // The stories callbacks here run on the bridge thread and only log when no stories
        // listener has been set.
        TBLLogger.d(TAG, "carouselTopicsLoaded | jsonString = " + jsonString);
        if (mStoriesInternalListener == null) {
            TBLLogger.d(TAG, "carouselTopicsLoaded | carouselTopicsLoaded() called but mStoriesInternalListener is null.");
            return;
        }
        mStoriesInternalListener.onData(jsonString);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void verticalUIDidOpen(final String jsonString) {
        if (mStoriesInternalListener == null) {
            TBLLogger.d(TAG, "verticalUIDidOpen | verticalUIDidOpen() called but mStoriesInternalListener is null.");
            return;
        }
        // Stays false if jsonString is not valid JSON or lacks didOpen, and the listener is still
        // told that result.
        boolean didOpen = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            didOpen = jsonObject.optBoolean("didOpen");
        } catch (Throwable throwable) {
            TBLLogger.e(TAG, String.format("verticalUIDidOpen exception upon creating JSONObject, received message - %s", throwable.getLocalizedMessage()), throwable);
        }
        mStoriesInternalListener.fullScreenStoryManagedToOpen(didOpen);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void carouselTopicsFailedToLoad() {
        if (mStoriesInternalListener == null) {
            TBLLogger.d(TAG, "carouselTopicsFailedToLoad | carouselTopicsFailedToLoad() called but mStoriesInternalListener is null.");
            return;
        }
        mStoriesInternalListener.carouselTopicsFailedToLoad();
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void finishedShowingVerticalUI() {
        if (mStoriesInternalListener == null) {
            TBLLogger.d(TAG, "finishedShowingVerticalUI | finishedShowingVerticalUI() called but mStoriesInternalListener is null.");
            return;
        }
        mStoriesInternalListener.onFinishShowingFullScreen();
    }

    public void setStoriesInternalListener(StoriesInternalListener storiesListener) {
        // The only place the stories listener is set; passing null turns the stories callbacks
        // back into log-only calls.
        mStoriesInternalListener = storiesListener;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void didLoadRbox() {
        if (mTBLWebViewManager == null) {
            return;
        }
        // Marks the manager on the bridge thread; the call is ignored after clearDependencies.
        mTBLWebViewManager.setDidLoadRBox(true);
    }

    // endregion
}
