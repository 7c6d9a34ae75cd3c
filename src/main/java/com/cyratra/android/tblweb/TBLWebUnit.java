/*
 * Wraps one WebView that runs the content script and relays the app's calls to a
 * TBLWebViewManager, which the unit builds and owns. The constructor sets things up in a fixed
 * order. It stores the managers and checks the kill switch. It then builds the view manager with a
 * listener that logs and forwards every callback, registers the view, applies feature flags from
 * TBLConfigManager, and subscribes to the page's init JSON to learn the publisher and placement.
 * Fetching is queued: fetchContent hands the unit to TBLWebFetchManager, which later calls
 * managedFetch with a TBLFetchOnQueueResult. That callback is answered once, with 0 on render
 * success, 1 on render failure, or 2 when the dedup timeout posted on the main-thread Handler
 * fires first.
 */
package com.cyratra.android.tblweb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cyratra.android.TBLClassicUnit;
import com.cyratra.android.TBLFetchOnQueueResult;
import com.cyratra.android.TBLUnit;
import com.cyratra.android.TBLWebView;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLWebListener;
import com.cyratra.android.tblweb.ml_events.MLEvent;
import com.cyratra.android.tblweb.ml_events.MLEventsManager;
import com.cyratra.android.tblweb.ml_events.StoryStepEvent;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLMonitorUtils;
import com.cyratra.android.utils.TBLOnClickHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single Taboola content slot on a webPage
 * It should be created ONCE by the user only, and then referenced and used.
 */
public class TBLWebUnit implements TBLUnit {

    public final static String TAG = "TBLWebUnit";
    public final static String INJECTED_OBJECT_NAME = "taboolaNative";

    public final static String PLACEMENT_TAG_DIVIDER = "##";
    /**
     * Keys read from the init JSON the page delivers: the publisher name, the placements array,
     * and the placement name inside the array's first element.
     */
    private static final String KEY_CONFIGURATION_PARAMS_PUBLISHER = "config_publisher";
    private static final String KEY_CONFIGURATION_PARAMS_PLACEMENTS_ARRAY = "placements";

    private static final String KEY_CONFIGURATION_PARAMS_PLACEMENT = "config_placement";

    /**
     * Passed to TBLWebViewManager.updateContent on refresh. It is only set through setViewId and
     * stays null until that is called.
     */
    String mViewId;
    private WebView mWebView;
    private TBLWebListener mTBLWebListener;
    /**
     * Null when the constructor returned early (no view, no context, or kill switch on). Nearly
     * every method below checks for null here and then only logs.
     */
    private TBLWebViewManager mTBLWebViewManager;
    /**
     * When null, fetchContent logs and returns without queuing anything.
     */
    private TBLWebFetchManager mTBLWebFetchManager;

    // Callback to order fetching ASAP. Fetch on this unit shouldn't happen without considering this callback.
    // Will be set each time decide to fetch on the unit, and will be nullified when callback transferred (on fetched or no-fetch).
    private TBLFetchOnQueueResult mTBLFetchOnQueueResult;
    /**
     * Posted by setFetchOnQueueResultCallback with the dedup timeout. If no render success or
     * failure arrives first, it reports 2 and clears the callback, so a late render event reports
     * nothing more.
     */
    private final Runnable mTimeOutRunnableTask = new Runnable() {
        @Override
        public void run() {
            if (mTBLFetchOnQueueResult != null) {
                // 2 = dedup timeout
                mTBLFetchOnQueueResult.onResult(2);
                mTBLFetchOnQueueResult = null;
            }
        }
    };
    /**
     * When false, the public refresh() returns without updating. It is resolved from config by
     * setShouldKeepViewId.
     */
    private boolean mShouldKeepViewId;

    // Analytics
    long mLastExecuteTimeForAnalytics = 0L;
    /**
     * Flag defaults. initializeFeatures and setUnitExtraProperties replace them with what
     * mTBLConfigManager.getConfigValue returns, using the current value as the fallback.
     */
    private boolean mSendDetailedErrorCodes = true;
    private boolean mShouldAutoCollapseOnError = false;
    private boolean mCheckHiddenWidget = true;
    /**
     * Created last in the constructor, so it stays null when the constructor returns early; this
     * is why the dispatch methods check it before removing callbacks.
     */
    Handler mUIHandler;

    /**
     * True when this WebUnit was created through a Classic Unit; events are then not released to the listener.
     * This parameter is held in order to supply it to the TBLWebViewManager.
     */
    boolean mIsCalledFromClassicInit;
    TBLMonitorHelper mTBLMonitorHelper;
    /**
     * Holds the click flags (non-organic override, force-click packages) that config and extra
     * properties update.
     */
    TBLOnClickHelper mTBLOnClickHelper = new TBLOnClickHelper();
    TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    /**
     * Taken from the shared context manager when the object is built; clear() uses it to stop the
     * monitor.
     */
    Context mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
    TBLNetworkManager mTBLNetworkManager;
    TBLConfigManager mTBLConfigManager;
    private TBLSessionHolder mTBLSessionHolder;
    /**
     * The WebView's own context, used for the monitor checks at construction.
     */
    private Context mContext;
    /**
     * Placement extracted from the WebView's init data
     */
    private String mPlacement;

    /**
     * Extra properties the unit doesn't recognize; they are passed on as they are.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;
    /**
     * Defaults to false; it is read back through getDisableLocationInformation.
     */
    private boolean mDisableLocationInformation;

    /**
     * @param webView The view that is used to interact with Taboola's javascript API, ensure this parameter is not null.
     */
    TBLWebUnit(WebView webView,
               TBLWebFetchManager tblWebFetchManager,
               TBLNetworkManager tblNetworkManager,
               TBLConfigManager tblConfigManager,
               TBLAdvertisingIdInfo tblAdvertisingIdInfo,
               TBLMonitorHelper tblMonitorHelper,
               TBLWebListener tblWebListener,
               boolean isCalledFromClassicInit,
               TBLSessionHolder tblSessionHolder) {
        // Stored before the null check, so the listener is kept even when the constructor stops
        // here.
        mTBLWebListener = tblWebListener;
        // Without a view or context every manager field stays null, and later calls only log.
        if (webView == null || webView.getContext() == null) {
            TBLLogger.e(TAG, "webView is either null or not attached. Cannot instantiate TBLWeb");
            return;
        }

        mContext = webView.getContext();

        mTBLWebFetchManager = tblWebFetchManager;
        mTBLNetworkManager = tblNetworkManager;
        mTBLConfigManager = tblConfigManager;
        mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        mTBLMonitorHelper = tblMonitorHelper;
        mIsCalledFromClassicInit = isCalledFromClassicInit;
        mTBLSessionHolder = tblSessionHolder;
        mUnrecognizedExtraProperties = new HashMap<>();

        // The monitor helper is started only when the monitor app is present on the device.
        if (TBLMonitorUtils.isSdkMonitorInstalled(mContext)) {
            mTBLMonitorHelper.start(mContext, null);
        }

        mWebView = webView;
        // mPlacement is still null here, because the init JSON has not arrived yet, so this checks
        // the kill switch with no placement. When it is on, units created directly get an
        // INTERNAL_1 render failure, units created from a classic unit are not told, and no view
        // manager is built.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            if (mTBLWebListener != null && !mIsCalledFromClassicInit) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderFailed() error - INTERNAL_1");
                mTBLWebListener.onRenderFailed("", "INTERNAL_1");
            }
            return;
        }

        // Two MLEventsManager instances are created, named after the two send methods below. The
        // wrapping listener forwards to the constructor's tblWebListener parameter, not to the
        // mTBLWebListener field, so setTBLWebListener and clear() do not change where these
        // callbacks go.
        mTBLWebViewManager = new TBLWebViewManager(this, webView, mTBLNetworkManager, mTBLOnClickHelper,
                mTBLAdvertisingIdInfo, mTBLConfigManager, new MLEventsManager("sendABTestEvents"),
                new MLEventsManager("sendStoryStepEvents"),
                tblMonitorHelper, new TBLWebListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl, boolean organic, String trackingData) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onItemClick() placementName - " + placementName + " itemId = " + itemId + " clickUrl = " + clickUrl + " isOrganic = " + organic + " customData = " + trackingData);
                return tblWebListener.onItemClick(placementName, itemId, clickUrl, organic, trackingData);
            }

            @Override
            public void onRenderSuccessful(String placementName, int numberOfContent) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderSuccessful()");
                // The pending fetch-queue callback is settled before the app's listener runs, so
                // the fetch manager learns the result first.
                dispatchLoadSuccessful();
                tblWebListener.onRenderSuccessful(placementName, numberOfContent);
            }

            @Override
            public void onRenderFailed(String placementName, String reason) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderFailed() placementName - " + placementName + " errorMessage = " + reason);
                // A failed render settles the queue callback with code 1 before forwarding the
                // failure.
                dispatchLoadFailed();
                tblWebListener.onRenderFailed(placementName, reason);
            }

            @Override
            public void onResize(String placementName, int height) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onResize() placementName - " + placementName + " height = " + height);
                tblWebListener.onResize(placementName, height);
            }

            @Override
            public void onUpdateContentCompleted() {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onUpdateContentCompleted()");
                tblWebListener.onUpdateContentCompleted();

            }

            @Override
            public void onOrientationChange(int height) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onOrientationChange() height = " + height);
                tblWebListener.onOrientationChange(height);
            }

            @Override
            public void onEvent(int eventCode, String placement) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onItemClick() actionType - " + eventCode + " data = " + placement);
                tblWebListener.onEvent(eventCode, placement);
            }
        }, mTBLSessionHolder);

        // The manager is already assigned, so the setUnitExtraProperties call inside
        // initializeFeatures can reach it. Placement is still null at this point, so those flags
        // are stored without one.
        mTBLWebViewManager.registerWebView();

        initializeFeatures();
        setMonitorInWebView(webView);

        // Only registers an observer; the placement and the per-placement flags arrive later, when
        // the page sends its init JSON.
        getPlacementFromWebView();
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Cancels the pending dedup timeout and reports 0 once. A second call, or a call with nothing
     * pending, does nothing.
     */
    void dispatchLoadSuccessful() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(mTimeOutRunnableTask);
        }

        if (mTBLFetchOnQueueResult != null) {
            // 0 = success
            mTBLFetchOnQueueResult.onResult(0);
            mTBLFetchOnQueueResult = null;
        }
    }

    /**
     * Same as the success path, but it reports 1.
     */
    void dispatchLoadFailed() {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(mTimeOutRunnableTask);
        }

        if (mTBLFetchOnQueueResult != null) {
            // 1 = failure
            mTBLFetchOnQueueResult.onResult(1);
            mTBLFetchOnQueueResult = null;
        }
    }

    /**
     * Called by the fetch manager when this unit's turn comes. It arms the result callback and
     * timeout first, then asks the view manager to fetch. A render callback or the timeout settles
     * the result later.
     */
    void managedFetch(TBLFetchOnQueueResult tblFetchOnQueueResult) {
        setFetchOnQueueResultCallback(tblFetchOnQueueResult);

        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "fetchContent: WebView is not registered", new Exception());
            return;
        }
        mTBLWebViewManager.fetchContent();
    }

    /**
     * Replaces any earlier callback. Example: with a dedup timeout of 3000 ms and no render event
     * within 3 s, the runnable reports 2 and clears the field.
     */
    private void setFetchOnQueueResultCallback(TBLFetchOnQueueResult tblFetchOnQueueResult) {
        mTBLFetchOnQueueResult = tblFetchOnQueueResult;
        if (mUIHandler == null) {
            mUIHandler = new Handler(Looper.getMainLooper());
        }
        mUIHandler.postDelayed(mTimeOutRunnableTask, mTBLWebFetchManager.getDedupTimeoutMillis());
    }

    /**
     * Forwards the events to the view manager; without one, it only logs.
     */
    public void sendABTestEvents(MLEvent... events) {
        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "Cannot send events, WebViewManager is null.");
            return;
        }

        mTBLWebViewManager.sendABTestEvents(events);
    }

    public void sendStoryStepEvents(StoryStepEvent... events) {
        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "Cannot send events, WebViewManager is null.");
            return;
        }

        mTBLWebViewManager.sendStoryStepEvents(events);
    }

    /**
     * Records the call time for analytics and then queues the unit rather than fetching it.
     */
    public void fetchContent() {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebUnit.class.getSimpleName() + "fetchContent()");
        mLastExecuteTimeForAnalytics = System.currentTimeMillis();

        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            if (mTBLWebListener != null && !mIsCalledFromClassicInit) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderFailed() error - INTERNAL_1");
                mTBLWebListener.onRenderFailed("", "INTERNAL_1");
            }
            return;
        }

        if (mTBLWebFetchManager == null) {
            TBLLogger.d(TAG, "The Unit created not using TBLWebPage, please create a Page and make sure you build the Unit using TBLWebPage.build(<Unit>);.");
            return;
        }

        // A non-null callback means managedFetch has run and no result has come yet, so this call
        // is ignored rather than queued again.
        if (mTBLFetchOnQueueResult != null) {
            TBLLogger.d(TAG, "This Unit is already waiting for a fetch. Not asking another fetch.");
            return;
        }

        // The fetch manager later calls managedFetch on this unit.
        mTBLWebFetchManager.addFetchRequest(this);
    }

    /**
     * Without a view manager, it logs an error only when the kill switch is off, because the kill
     * switch is itself a reason the manager was never built.
     */
    public void showProgressBar() {
        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.showProgressBar();
        } else if (!Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            TBLLogger.e(TAG, "showProgressBar: WebView is not registered", new Exception());
        }
    }

    /**
     * Scrolls the native view to the origin, then asks the page script to scroll its own content.
     */
    public void scrollToTop() {
        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "scrollToTop: WebView is not registered", new Exception());
            return;
        }
        mWebView.scrollTo(0, 0);
        mTBLWebViewManager.scrollToTop();
    }

    /**
     * The checks run in order: kill switch, then an attached view, then a registered manager. Each
     * failure returns without notifying.
     */
    public void notifyUpdateHeight() {

        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            TBLLogger.d(TAG, "Not executing notifyUpdateHeight(), KillSwitch is enabled.");
            return;
        }

        if (mWebView == null || mWebView.getContext() == null) {
            TBLLogger.e(TAG, "notifyUpdateHeight, WebView is not attached ", new Exception());
            return;
        }

        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "notifyUpdateHeight: WebView is not registered", new Exception());
            return;
        }
        mTBLWebViewManager.notifyUpdateHeight();

    }

    @Override
    public void clear() {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebUnit.class.getSimpleName() + "clear()");

        if (mTBLMonitorHelper != null) {
            mTBLMonitorHelper.stop(mApplicationContext);
        }

        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.clear();
        }

        mTBLWebListener = null;
    }

    void setShouldKeepViewId(boolean shouldKeepViewId) {
        // The argument is only the fallback; a KEEP_VIEW_ID config value for this unit's placement
        // wins over it.
        mShouldKeepViewId = mTBLConfigManager.getConfigValue(mPlacement,
                TBLPropertyResolver.resolve(TBLExtraProperty.KEEP_VIEW_ID),
                shouldKeepViewId);
    }

    public void setViewId(String viewId) {
        // Example: a 19-character id is rejected and mViewId keeps its old value; an 18-character
        // id is accepted; null or empty becomes the current epoch milliseconds as a decimal
        // string.
        if (viewId != null && viewId.length() > 18) {
            TBLLogger.e(TAG, "Please set a shorter than 18 characters viewId.");
            return;
        }

        mViewId = TextUtils.isEmpty(viewId) ? Long.toString(System.currentTimeMillis()) : viewId;
    }

    /**
     * Passes false, so it updates only when keep-view-id is on.
     */
    public void refresh() {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebUnit.class.getSimpleName() + "refresh()");
        refresh(false);
    }

    /**
     * The true form skips the keep-view-id check and always updates.
     */
    void refresh(boolean onlyClassicUnit) {
        if (!onlyClassicUnit && !mShouldKeepViewId) {
            TBLLogger.e(TAG, "KeepViewId is false, please use TBLWebPage.refresh().");
            return;
        }

        updateContent();
    }

    /**
     * Sends the current mViewId, which may be null if setViewId was never called.
     */
    public void updateContent() {
        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.updateContent(mViewId);
        } else {
            TBLLogger.e(TAG, "updateContent : webView not found!");
        }
    }

    /**
     * Sends the id as a single unified_id property with a null placement name. Returns the unit as
     * Object so calls can be chained.
     */
    public Object setUserId(String unifiedId) {
        if (!TextUtils.isEmpty(unifiedId)) {
            Map<String, String> extraProperties = new HashMap<>(1);
            extraProperties.put("unified_id", unifiedId);
            setUnitExtraProperties(extraProperties, null);
        }

        return this;
    }

    /**
     * Rejects an empty tag before checking the manager, so either failure only logs.
     */
    public void setTag(TBLWebViewManager tblWebViewManager, String tag) {
        if (TextUtils.isEmpty(tag)) {
            TBLLogger.e(TAG, "setTag: was set with empty tag");
            return;
        }

        if (tblWebViewManager == null) {
            TBLLogger.e(TAG, "webViewManager is null, setTag: WebView is not registered", new Exception());
            return;
        }
        tblWebViewManager.setTag(tag);
    }

    /**
     * Reads each flag from config with its current value as the fallback. The first two are read
     * by plain key, without a placement. Only the location, auto-collapse and hidden-widget flags
     * are then sent to the page, as strings, through the two-argument setUnitExtraProperties.
     */
    void initializeFeatures() {
        // whether non-organic clicks may be overridden
        boolean globalMatchPropertyOverride = mTBLConfigManager.getConfigValue("allowNonOrganicClickOverride",
                mTBLOnClickHelper.getShouldAllowNonOrganicClickOverride());
        mTBLOnClickHelper.setShouldAllowNonOrganicClickOverride(globalMatchPropertyOverride);

        // get accepted App for forceClick list
        String packagesJsonArr = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.FEATURE_FORCE_CLICK_ON_APP),
                mTBLOnClickHelper.getForceClickOnPackage());
        mTBLOnClickHelper.setForceClickOnPackage(packagesJsonArr);

        mDisableLocationInformation = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.DISABLE_LOCATION_COLLECTION),
                mDisableLocationInformation);

        mSendDetailedErrorCodes = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.DETAILED_ERROR_CODES),
                mSendDetailedErrorCodes);

        mShouldAutoCollapseOnError = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.AUTO_COLLAPSE_ON_ERROR),
                mShouldAutoCollapseOnError);

        mCheckHiddenWidget = mTBLConfigManager.getConfigValue(TBLPropertyResolver.resolve(TBLExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET),
                mCheckHiddenWidget);

        // Booleans travel as "true" or "false" strings, the form every extra property takes.
        Map<String, String> featuresExtraProperties = new HashMap<>();
        String key;
        key = TBLPropertyResolver.resolve(TBLExtraProperty.DISABLE_LOCATION_COLLECTION);
        featuresExtraProperties.put(key, String.valueOf(mDisableLocationInformation));

        key = TBLPropertyResolver.resolve(TBLExtraProperty.AUTO_COLLAPSE_ON_ERROR);
        featuresExtraProperties.put(key, String.valueOf(mShouldAutoCollapseOnError));

        key = TBLPropertyResolver.resolve(TBLExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET);
        featuresExtraProperties.put(key, String.valueOf(mCheckHiddenWidget));
        setUnitExtraProperties(featuresExtraProperties, mPlacement);
    }


    /**
     * Config is written first. If that throws, the key is left out of the map, so the page does
     * not get a value that config refused.
     */
    private void setValueToConfigAndGlobalExtraProperty(Map<String, String> map, String key, String value) {
        try {
            mTBLConfigManager.set(key, value);
            map.put(key, value);
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Set dynamic extra properties.
     *
     * @param extraProperties HashMap of properties to set.
     * @return A reference to TBLWebUnit.
     */
    public TBLWebUnit setUnitExtraProperties(Map<String, String> extraProperties) {
        // A kill switch turns the call into an INTERNAL_1 failure for directly created units and
        // otherwise returns without changes.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            if (mTBLWebListener != null && !mIsCalledFromClassicInit) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderFailed() error - INTERNAL_1");
                mTBLWebListener.onRenderFailed("", "INTERNAL_1");
            }
            return this;
        }

        // Known keys update local state and collect their resolved values here. Unknown keys go
        // into mUnrecognizedExtraProperties.
        HashMap<String, String> monitorProperties = new HashMap<>();
        for (String key : extraProperties.keySet()) {
            String value = extraProperties.get(key);
            switch (TBLExtraProperty.getExtraProperty(key)) {
                case ALLOW_NON_ORGANIC_OVERRIDE_PROP:
                    boolean shouldAllowNonOrganicClickOverride = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    mTBLOnClickHelper.setShouldAllowNonOrganicClickOverride(shouldAllowNonOrganicClickOverride);
                    // Config receives the raw string, while the map gets the resolved boolean.
                    // Example: "yes" parses to false as the fallback, so config stores "yes" and
                    // the map gets whatever getConfigValue returns.
                    mTBLConfigManager.set(key, value);
                    monitorProperties.put(key, String.valueOf(shouldAllowNonOrganicClickOverride));
                    break;
                case FEATURE_FORCE_CLICK_ON_APP:
                    // This key is applied and stored, but it is not added to the map, so it is not
                    // sent to the page from here.
                    mTBLOnClickHelper.setForceClickOnPackage(mTBLConfigManager.getConfigValue(key, value));
                    mTBLConfigManager.set(key, value);
                    break;
                case DISABLE_LOCATION_COLLECTION:
                    mDisableLocationInformation = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    mTBLConfigManager.set(key, value);
                    monitorProperties.put(key, String.valueOf(mDisableLocationInformation));
                    break;
                case DETAILED_ERROR_CODES:
                    // Not written to config here; it is written per placement when the map passes
                    // through the two-argument form below.
                    mSendDetailedErrorCodes = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    monitorProperties.put(key, String.valueOf(mSendDetailedErrorCodes));
                    break;
                case AUTO_COLLAPSE_ON_ERROR:
                    mShouldAutoCollapseOnError = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    monitorProperties.put(key, String.valueOf(mShouldAutoCollapseOnError));
                    break;
                case VISIBLE_CHECK_HIDDEN_WIDGET:
                    mCheckHiddenWidget = mTBLConfigManager.getConfigValue(key, Boolean.parseBoolean(value));
                    setValueToConfigAndGlobalExtraProperty(monitorProperties, key, String.valueOf(mCheckHiddenWidget));
                    break;
                default:
                    TBLLogger.i(TAG, "setUnitExtraProperties got unrecognized property. key = " + key);
                    mUnrecognizedExtraProperties.put(key, value);
                    break;
            }
        }
        // The two-argument form rewrites each entry's value in place. Because the unrecognized map
        // is cumulative, every call resends all unknown keys seen so far, with their
        // config-resolved values.
        setUnitExtraProperties(monitorProperties, mPlacement);
        setUnitExtraProperties(mUnrecognizedExtraProperties, mPlacement);
        return this;
    }

    /**
     * Each value is replaced in place by the placement's config value (the given value is the
     * fallback) and written back to config under that placement. The whole map then goes to the
     * page, so the caller's map must be mutable. The kill switch is checked for the unit's own
     * placement, not for placementName.
     */
    public TBLWebUnit setUnitExtraProperties(Map<String, String> extraProperties, String placementName) {
        TBLLogger.d("TaboolaSDK", "API:" + TBLWebUnit.class.getSimpleName()
                + "setUnitExtraProperties() - extraProperties = " + extraProperties + " placement = " + placementName);

        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            if (mTBLWebListener != null && !mIsCalledFromClassicInit) {
                TBLLogger.d("TaboolaSDK", "CALLBACK: " + TBLWebUnit.class.getSimpleName() + " onRenderFailed() error - INTERNAL_1");
                mTBLWebListener.onRenderFailed("", "INTERNAL_1");
            }
            return this;
        }

        if (mTBLWebViewManager != null) {
            for (Map.Entry<String, String> extraProperty : extraProperties.entrySet()) {
                extraProperty.setValue(mTBLConfigManager.getConfigValue(placementName, extraProperty.getKey(), extraProperty.getValue()));
                mTBLConfigManager.set(placementName, extraProperty.getKey(), extraProperty.getValue());
            }
            mTBLWebViewManager.setExtraProperties(extraProperties);
        } else {
            TBLLogger.e(TAG, "setExtraProperties: WebView is not registered");
        }
        return this;
    }

    /**
     * Returns the live map, so callers see later additions and any changes they make to it.
     */
    HashMap<String, String> getUnrecognizedExtraProperties() {
        return mUnrecognizedExtraProperties;
    }

    /**
     * Affects only the kill-switch failures and getTBLWebListener; render and click callbacks
     * still go to the listener passed to the constructor.
     */
    public void setTBLWebListener(TBLWebListener mTBLWebListener) {
        this.mTBLWebListener = mTBLWebListener;
    }

    /**
     * @param tag A tag name that will help identify multiple units on the same screen
     * @return TBLWebUnit
     */
    public TBLWebUnit setTag(String tag) {
        // Delegates with the current manager, so a unit without one only logs.
        setTag(mTBLWebViewManager, tag);
        return TBLWebUnit.this;
    }

    public String getViewId() {
        return mViewId;
    }

    /**
     * Use this only if you know what you are doing!
     *
     * @return TBLWebViewManager (Use at your own risk!)
     */
    public TBLWebViewManager getWebViewManager() {
        // Returns null when the constructor returned early.
        return mTBLWebViewManager;
    }

    TBLWebListener getTBLWebListener() {
        return mTBLWebListener;
    }

    /**
     * @param webViewManager the webViewManager to use
     */
    void setWebViewManager(TBLWebViewManager webViewManager) {
        // Only swaps the reference; the new manager is not registered and gets no init-data
        // observer.
        mTBLWebViewManager = webViewManager;
    }

    /**
     * @return WebView received on init
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The observer runs when the page delivers its init JSON. The publisher is applied first, then
     * only the first placement is used. Example:
     * {"config_publisher":"p","placements":[{"config_placement":"a"},{"config_placement":"b"}]}
     * sets publisher p and placement a, and b is ignored.
     */
    void getPlacementFromWebView() {
        if (mTBLWebViewManager == null) {
            return;
        }

        mTBLWebViewManager.addJsInitDataObserver(new TBLWebInitDataObserver() {
            @Override
            public void onData(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray placementsJSONArray = jsonObject.optJSONArray(KEY_CONFIGURATION_PARAMS_PLACEMENTS_ARRAY);
                    String publisherName = jsonObject.optString(KEY_CONFIGURATION_PARAMS_PUBLISHER);
                    setPublisher(publisherName);

                    // A missing or empty array leaves the placement and the click flags unchanged.
                    if (placementsJSONArray != null && placementsJSONArray.length() > 0) {
                        JSONObject placementJSONObj = placementsJSONArray.optJSONObject(0);
                        if (placementJSONObj != null) {
                            setPlacement(placementJSONObj.optString(KEY_CONFIGURATION_PARAMS_PLACEMENT));
                            // Reads mPlacement rather than the parsed string, so an empty parsed
                            // value reapplies flags for any placement already set.
                            updateFlagsWithPlacementInfo(mPlacement);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; fields set before the throw keep their new
                    // values.
                    TBLLogger.e(TAG, "TBLWeb | getPlacementFromWebView | JSONException = " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Empty or null input is ignored, so an earlier placement is kept.
     */
    public void setPlacement(String placement) {
        if (!TextUtils.isEmpty(placement)) {
            mPlacement = placement;
        }
    }

    /**
     * Skipped for units created from a classic unit. Each click flag is read for the placement
     * with the current value as fallback, applied, and written back under that placement.
     */
    private void updateFlagsWithPlacementInfo(String placement) {
        if (!TextUtils.isEmpty(placement) && !mIsCalledFromClassicInit) {

            // Global match property override feature flag by placement
            boolean globalMatchPropertyOverride = mTBLConfigManager.getConfigValue(placement, "allowNonOrganicClickOverride",
                    mTBLOnClickHelper.getShouldAllowNonOrganicClickOverride());
            mTBLOnClickHelper.setShouldAllowNonOrganicClickOverride(globalMatchPropertyOverride);
            mTBLConfigManager.set(placement, "allowNonOrganicClickOverride", globalMatchPropertyOverride);

            // force click on app
            String propertyForceClickOnApp = TBLPropertyResolver.resolve(TBLExtraProperty.FEATURE_FORCE_CLICK_ON_APP);
            String packagesJsonArr = mTBLConfigManager.getConfigValue(placement, propertyForceClickOnApp, mTBLOnClickHelper.getForceClickOnPackage());
            mTBLOnClickHelper.setForceClickOnPackage(packagesJsonArr);
            mTBLConfigManager.set(placement, propertyForceClickOnApp, packagesJsonArr);
        }
    }

    /**
     * An empty publisher name triggers no config load.
     */
    private void setPublisher(String publisher) {
        if (!TextUtils.isEmpty(publisher)) {
            mTBLConfigManager.setConfigDataFromRemoteWithPublisher(publisher);
        }
    }

    boolean getDisableLocationInformation() {
        return mDisableLocationInformation;
    }

    /**
     * Forwards the action to the page; without a view manager, it only logs.
     */
    public void reportUserAction(int actionCode, String actionInfo) {
        if (mTBLWebViewManager == null) {
            TBLLogger.e(TAG, "Can't reportUserAction, webViewManager is null.");
            return;
        }

        mTBLWebViewManager.reportUserAction(actionCode, actionInfo);
    }

    public void updatePassedAction(int actionCode, String actionInfo) {
        if (mTBLWebViewManager != null) {
            mTBLWebViewManager.updatePassedAction(actionCode, actionInfo);
        } else {
            TBLLogger.e(TAG, "updateAction : webView not found!");
        }
    }

    /**
     * With monitoring enabled, network monitoring replaces the view's WebViewClient, so a client
     * set earlier on this view is lost. Content debugging is a static switch and applies to every
     * WebView in the process.
     */
    private void setMonitorInWebView(WebView webView) {
        if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
            if (mTBLMonitorHelper.isShouldMonitorNetwork()) {
                webView.setWebViewClient(new TBLMonitorWebViewClient(mTBLMonitorHelper));
            }

            WebView.setWebContentsDebuggingEnabled(true);
            TBLLogger.d(TAG, "WebView.setWebContentsDebuggingEnabled(true)");
        }
    }

    /**
     * Acts only when the view is a TBLWebView holding a classic unit; otherwise it logs or does
     * nothing.
     */
    public void mlRequestsUnitTypeChange(int networkType, String errorReason, int newUnitType) {
        if (!(mWebView instanceof TBLWebView)) {
            TBLLogger.d(TAG, "mlRequestsUnitTypeChange | can't requestsUnitTypeChange, WebUnit's WebView is not TBLClassicUnit");
            return;
        }
        TBLWebView tblWebView = (TBLWebView) mWebView;
        TBLClassicUnit tblClassicUnit = tblWebView.getTBLClassicUnit();
        if (tblClassicUnit != null) {
            tblClassicUnit.mlRequestsUnitTypeChange(networkType, errorReason, newUnitType);
        }
    }
}
