/*
 * Connects one WebView's page script to the native side: it exposes a native object to the page,
 * gathers device, consent and configuration data for it, and pushes events back by evaluating
 * taboolaBridge.emit calls. Events emitted before collectPendingEvents are held in a map and
 * replayed once that method runs. Scroll and layout changes are throttled into visible-rect
 * updates, and queued ML events wait until the page reports it is ready. Monitor reports, OM SDK
 * sessions and listener callbacks are posted to one main-thread handler, and clear() drops the
 * callbacks, the WebView and the listeners.
 */
package com.cyratra.android.tblweb;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cyratra.android.TBLMonitorManager;
import com.cyratra.android.TBLOnScrollChangedListenerImpl;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.OmSdkHelper;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.configuration.TBLPropertyResolver;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLWebListener;
import com.cyratra.android.stories.StoriesInternalListener;
import com.cyratra.android.tblweb.ml_events.MLEvent;
import com.cyratra.android.tblweb.ml_events.MLEventsManager;
import com.cyratra.android.tblweb.ml_events.StoryStepEvent;
import com.cyratra.android.utils.TBLCcpaUtil;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLGDPRUtils;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLMapUtils;
import com.cyratra.android.utils.TBLOnClickHelper;
import com.cyratra.android.utils.TBLSDKDetailsAdditionalData;
import com.cyratra.android.utils.TBLSdkDetailsHelper;
import com.cyratra.android.utils.TBLVisibilityUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TBLWebViewManager implements ViewTreeObserver.OnScrollChangedListener {

    private static final String TAG = "TBLWebViewManager";

    @SuppressWarnings("WeakerAccess")
    static final String ADDITIONAL_DATA_KEY = "additional_data";
    @SuppressWarnings("WeakerAccess")
    static final String ADVERTISER_ID_KEY = "device";
    /**
     * Names of the JavaScript bridge events and of the keys in the device-data JSON sent to the
     * page.
     */
    private static final String NOTIFY_EXTERNAL_RECTS = "notifyExternalRects";
    private static final String EDIT_PROPERTIES = "editProperties";
    private static final String HIGHLIGHT_PLACEMENT = "highlightPlacement";
    private static final String USER_OPT_OUT = "user_opt_out";
    private static final String UPDATE_CONTENT = "updateContent";
    private static final String UPDATE_PASSED_ACTION = "updateAction";
    private static final String FETCH_RBOX = "fetchRbox";
    private static final String CCPA_PS_KEY = "ccpaPs";
    private static final String OM_SDK_KEY = "omsdk";
    private static final String WIDGET_TRACK_VISIBLE_COMPLETE = "widgetTrackVisibleComplete";
    private static final String WIDGET_TRACK_VISIBLE_SESSION_ENDED = "widgetTrackVisibleSessionEnded";
    private static final String WEBVIEW_REGISTERED = "webviewRegistered";
    private static final String STORIES_ENABLE_STORIES_KEY = "enableStories";
    private static final String STORIES_CLICK_ON_CAROUSEL_TOPIC = "clickOnCarouselTopic";
    private static final String STORIES_VERTICAL_UI_DID_CLOSE = "verticalUIDidClose";
    private static final String STORIES_SDK_NATIVE_BACK_CLICKED = "storiesSdkNativeBackClicked";
    private static final String VIEW_ID_KEY = "viewId";
    private static final String SESSION_ID_KEY = "sessionId";

    @SuppressWarnings("WeakerAccess")
    public static final String APP_SESSION_KEY = "appSessionId";
    private static final String GENERAL_USE_JSON_CLICK_KEY = "useJsonClick";
    private static final String MOBILE_LOADER_CAN_USE_DYNAMIC_LAYOUT_FEATURE = "enableDynamicContent";
    /**
     * Minimum gap between scroll-driven rect updates, and also the delay of the trailing update
     * queued after each one that is sent.
     */
    private static final long SCROLL_EVENT_DELAY_MS = 500;
    private final Context mApplicationContext;
    private String mMediatedVia;
    private String mConfigurationJsonString;
    private WebView mWebView;
    private JSONObject mNativeWindowRect;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLMonitorHelper mTBLMonitorHelper;
    private Map<String, String> mExtraData;
    /**
     * Holds events emitted before collectPendingEvents runs, keyed by event name, so a second emit
     * of the same name replaces the earlier data.
     */
    private Map<String,String> mEventCollector;
    private TBLOnClickHelper mTBLOnClickHelper;
    private TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    /**
     * Created on the main looper by a post from the constructor, so it stays null until that post
     * runs; monitor posts made later on the same handler see it set.
     */
    private Messenger mWebViewMessenger;
    /**
     * False until collectPendingEvents runs; while false every emit is stored in mEventCollector
     * instead of reaching the page.
     */
    private boolean mDidCollectEvents;
    private TBLOnScrollChangedListenerImpl mTBLOnScrollChangedListenerImpl;
    private boolean didRender;
    private boolean mIsAlive;
    /**
     * Wall-clock time of the last scroll-driven update; zero makes the first scroll always pass
     * the throttle.
     */
    private long mLastScrollEventSentTimestamp = 0;
    TBLWebListener mTBLWebListener;
    private Runnable mNotifyOnScrollRunnable;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mIsUsedInTaboolaWidget = false;
    /**
     * Lazily assigned random id per placement name, stable for the life of this manager, so all
     * monitor reports for a placement share one id.
     */
    private HashMap<String, String> mPlacementIdMap = new HashMap<>();
    private boolean mEnableHorizontalScroll;
    /**
     * Result of the last OM SDK decision made in getDeviceData; null until then, which makes both
     * OM report methods return early.
     */
    private Boolean mIsOmSdkShouldBeEnabled = null;
    /**
     * Set only when the publisher's extra properties carry the OM SDK key; used only when the
     * remote config gives no value.
     */
    private Boolean mIsOmSdkShouldBeEnabledByPublisher = null;

    private boolean mCheckHiddenWidget;
    /**
     * Set by the page's init-data callback or setMobileLoaderReady; until then ML events are only
     * queued.
     */
    private boolean mIsMobileLoaderReady;
    private MLEventsManager mABTestEventsManager;
    private MLEventsManager mStoryStepsManager;
    private boolean mIsStoriesEnabled = false;
    private boolean mDisableLocationCollection;

    private TBLWebUnit mTblWebUnit;

    private OmSdkHelper mOmSdkHelper;
    private TBLInjectedObject mTBLInjectedObject;
    private TBLConfigManager mTBLConfigManager;
    private TBLSessionHolder mTBLSessionHolder;
    private boolean mAllowAudienceExchangeClickOverride = false;
    /**
     * Chooses between fetchRbox and updateContent in fetchContent.
     */
    private boolean mDidLoadRBox = false;

    @SuppressWarnings("WeakerAccess")
    public TBLWebViewManager(TBLWebUnit tblWebUnit,
                             WebView webView,
                             TBLNetworkManager tblNetworkManager,
                             TBLOnClickHelper tblOnClickHelper,
                             TBLAdvertisingIdInfo tblAdvertisingIdInfo,
                             TBLConfigManager tblConfigManager,
                             MLEventsManager abTestEventsManager,
                             MLEventsManager storyStepsManager,
                             TBLMonitorHelper tblMonitorHelper,
                             TBLWebListener tblWebListener,
                             TBLSessionHolder tblSessionHolder) {

        mTblWebUnit = tblWebUnit;
        mWebView = webView;
        mTBLNetworkManager = tblNetworkManager;
        mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        mTBLMonitorHelper = tblMonitorHelper;
        mTBLOnClickHelper = tblOnClickHelper;
        mTBLWebListener = tblWebListener;
        mTBLConfigManager = tblConfigManager;
        mABTestEventsManager = abTestEventsManager;
        mStoryStepsManager = storyStepsManager;
        mTBLSessionHolder = tblSessionHolder;

        // Every layout change reports the new rects, except an all-zero rect, which carries no
        // position and is dropped.
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                notifyExternalRects();
            }
        });
        // Trailing update posted by onScrollChanged so the position after scrolling stops is still
        // reported; it checks mWebView because clear() may have run before it fires.
        mNotifyOnScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    notifyExternalRects();
                }
            }
        };

        // The Messenger is passed with monitor render reports so the monitor can send back
        // messages handled by JsMonitorHandler.
        if (isSdkMonitorEnabled()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebViewMessenger = new Messenger(new JsMonitorHandler(Looper.getMainLooper(), TBLWebViewManager.this));
                }
            });
        }

        mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
    }

    /**
     * Uses {@link TBLInjectedObject} object for communication between Java and Javascript.
     * Then uses {@link TBLWebViewManager} for fetching data for the js object.
     */
    @SuppressWarnings("WeakerAccess")
    void registerWebView() {
        // A WebView with no context is treated as not attached; nothing is registered and isAlive
        // stays false.
        Context context = mWebView.getContext();
        if (context == null) {
            TBLLogger.e(TAG, "registerWebView, WebView is not attached ", new Exception());
            return;
        }

        mTBLInjectedObject = new TBLInjectedObject(context,this, mTBLNetworkManager, mTBLOnClickHelper, mTBLWebListener);
        // When the page delivers its init data, ML is marked ready and both event queues are
        // flushed, so events sent before that are not lost.
        mTBLInjectedObject.addJsInitDataObserver(new TBLWebInitDataObserver() {
            @Override
            public void onData(String data) {
                mIsMobileLoaderReady = true;
                flushEventsToML(mABTestEventsManager);
                flushEventsToML(mStoryStepsManager);

            }
        });

        // The page reaches the native object under the name taboolaNative; clear() removes that
        // same name.
        mWebView.addJavascriptInterface(mTBLInjectedObject, "taboolaNative");

        // Registration completes only after an advertising id is known; whether the async lookup
        // succeeds or fails, onAdIdRetrieved runs, unless clear() has already nulled the WebView.
        if (TextUtils.isEmpty(mTBLAdvertisingIdInfo.getAdvertisingId())) {
            mTBLAdvertisingIdInfo.updateAdvertisingIdAsync(context, new TBLAdvertisingIdInfo.AdvertisingIdCallback() {
                @Override
                public void onIdRetrieved(String adId) {
                    if (mWebView != null) {
                        onAdIdRetrieved();
                    }
                }

                @Override
                public void onIdUnavailable() {
                    if (mWebView != null) {
                        onAdIdRetrieved();
                    }
                }
            });
        } else {
            onAdIdRetrieved();
        }
    }

    @SuppressWarnings("WeakerAccess")
    void fetchContent() {
        if (mWebView == null || mWebView.getContext() == null) {
            TBLLogger.e(TAG, "webView is either null or not attached.");
            return;
        }

        if (mWebView.getContext() == null) {
            TBLLogger.e(TAG, "fetchContent, WebView is not attached ", new Exception());
            return;
        }

        // Once a box has loaded, a new fetch asks the page to update content for the unit's view
        // id instead of fetching from scratch.
        if (mDidLoadRBox) {
            updateContent(mTblWebUnit.getViewId());
        } else {
            fetchRboxWithContent();
        }
    }

    /**
     * Completes registration: starts scroll tracking, marks the manager alive and emits
     * webviewRegistered, which stays queued until collectPendingEvents if the page has not loaded
     * yet.
     */
    private void onAdIdRetrieved() {
        initScrollChangeListener();
        mIsAlive = true;
        emitTaboolaBridgeEvent(WEBVIEW_REGISTERED, null);
    }

    private void initScrollChangeListener() {
        // Guarded so a second registration does not add this manager as a scroll listener twice.
        if (mTBLOnScrollChangedListenerImpl == null) {
            mTBLOnScrollChangedListenerImpl = new TBLOnScrollChangedListenerImpl(mWebView);
            mTBLOnScrollChangedListenerImpl.addListener(this);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void setDidRender(boolean didRender) {
        this.didRender = didRender;
    }

    @Override
    public void onScrollChanged() {
        long currentTimeMillis = System.currentTimeMillis();
        if ((mLastScrollEventSentTimestamp + SCROLL_EVENT_DELAY_MS) < currentTimeMillis) {
            notifyExternalRects();
            mLastScrollEventSentTimestamp = currentTimeMillis;
            // Removing first keeps at most one trailing update pending.
            mMainHandler.removeCallbacks(mNotifyOnScrollRunnable);
            mMainHandler.postDelayed(mNotifyOnScrollRunnable, SCROLL_EVENT_DELAY_MS);
        }
    }

    private void notifyExternalRects() {
        // Rects are only sent after setDidRender(true); before that the page has nothing to
        // position.
        if (mWebView != null && didRender) {
            emitTaboolaBridgeEvent(NOTIFY_EXTERNAL_RECTS, getVisibleBounds());
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void emitTaboolaBridgeEvent(String eventName, String eventData) {
        if (!mDidCollectEvents) {
            if (mEventCollector == null) {
                mEventCollector = new HashMap<>();
            }

            mEventCollector.put(eventName, eventData);
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("taboolaBridge.emit('")
                .append(eventName)
                .append("'");
        if (eventData != null) {
            builder.append(",").append(eventData);
        }
        builder.append(")");
        String jsString = builder.toString();
        callJsFunction(jsString);
    }

    /**
     * Ignored after clear() has nulled the WebView; the result of the script is not read.
     */
    void callJsFunction(String jsString) {
        if (mWebView != null) {
            mWebView.evaluateJavascript(jsString, null);
        }
    }

    /**
     * Creates a single json, that contains all data which needs to be sent to js side.
     */
    @SuppressWarnings("WeakerAccess")
    String getDeviceData() {
        // Always returns a JSON string; with no context it is an empty object, and a JSONException
        // part-way leaves whichever keys were already put.
        final JSONObject deviceData = new JSONObject();
        Context context = mWebView.getContext();
        if (context == null) {
            TBLLogger.e(TAG, "Cannot extract deviceData with null Context.");
            return deviceData.toString();
        }

        // Recomputed on every call and stored, so the OM report methods follow the decision of the
        // latest device-data request.
        mIsOmSdkShouldBeEnabled = shouldOMSDKBeEnabled();

        LocationManager locationManager = (LocationManager) context.getApplicationContext().
                getSystemService(Context.LOCATION_SERVICE);
        JSONObject sdkJSONDetails = TBLSdkDetailsHelper.createSdkDetailsJSON(context, new TBLSDKDetailsAdditionalData(mMediatedVia, getSdkType(), locationManager,
                mDisableLocationCollection, mIsOmSdkShouldBeEnabled, mExtraData));
        String advertisingId = mTBLAdvertisingIdInfo.getAdvertisingId();
        try {
            // These three keys are written before the extra-data loop, so an extra entry with the
            // same name replaces them; keys written after the loop replace extra entries instead.
            deviceData.put(APP_SESSION_KEY, Taboola.getTaboolaImpl().getAppSession(context));
            deviceData.put(ADDITIONAL_DATA_KEY, sdkJSONDetails);
            deviceData.put(ADVERTISER_ID_KEY, TextUtils.isEmpty(advertisingId) ? "undefined" : advertisingId);

            if (mExtraData != null) {
                for (Map.Entry<String, String> extraDataEntry : mExtraData.entrySet()) {
                    String key = extraDataEntry.getKey();
                    // Extra entries whose keys start with tbl_plugin_ad_ are kept in mExtraData
                    // but never forwarded to the page.
                    if (key.startsWith("tbl_plugin_ad_")) continue;
                    deviceData.put(key, extraDataEntry.getValue());
                }
            }

            if (mTBLAdvertisingIdInfo != null)
                deviceData.put(USER_OPT_OUT, mTBLAdvertisingIdInfo.isLimitedAdTrackingEnabled());
            // The configuration is reloaded on each call and sent as one JSON string value, not a
            // nested object.
            mConfigurationJsonString = Taboola.getTaboolaImpl().loadAndGetConfigManager().getConfigurationAsJsonString();
            deviceData.put("taboolaConfig", mConfigurationJsonString);
            addGdprInfo(deviceData);
            addHorizontalFlag(deviceData);
            addCcpaInfo(deviceData);
            if (mIsOmSdkShouldBeEnabled != null) {
                deviceData.put(OM_SDK_KEY, mIsOmSdkShouldBeEnabled);
            }

            deviceData.put(STORIES_ENABLE_STORIES_KEY, mIsStoriesEnabled);

            // Always sending true,
            // var in handlebar is Boolean, meaning we want to always use json click flow.
            deviceData.put(GENERAL_USE_JSON_CLICK_KEY, "true");

            // Always sending true,
            // var in handlebar is Boolean, meaning we want to always support mobile loader dynamic layout feature.
            deviceData.put(MOBILE_LOADER_CAN_USE_DYNAMIC_LAYOUT_FEATURE, "true");

            // The unit's view id is sent only outside the widget use, where setExtraProperties has
            // set mIsUsedInTaboolaWidget.
            if (mTblWebUnit != null && !mIsUsedInTaboolaWidget) {
                TBLLogger.d(TAG, "Sending viewId to ML, viewId - " + mTblWebUnit.getViewId());
                deviceData.put(VIEW_ID_KEY, mTblWebUnit.getViewId());
            }

            // An empty session id or the default placeholder id for the first request is left out,
            // so the page only sees a session id the holder has really received.
            String sessionId = mTBLSessionHolder.getSessionId();
            if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(TBLSessionHolder.DEFAULT_SESSION_ID_FOR_FIRST_API_REQUEST)) {
                deviceData.put(SESSION_ID_KEY, mTBLSessionHolder.getSessionId());
            }

        } catch (JSONException e) {
            TBLLogger.e(TAG, "getDeviceData: fail " + e.toString(), e);
        }

        // The monitor report goes out a second later through the main handler, so clear() in that
        // second cancels it.
        if (isSdkMonitorEnabled()) {
            // delayed so the mobile loader version can be read before reporting to the monitor
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportToMonitor(deviceData);
                }
            }, 1000L);
        }

        return deviceData.toString();
    }

    /**
     * We need to call this function when the placement page is loaded. There is a time gap in this case in between the
     * initialization and the web page load, so in the collection phase we will hold all calls to be executed right after
     * the load finished.
     */
    @SuppressWarnings("WeakerAccess")
    void collectPendingEvents() {
        // Set before the replay so each replayed emit goes straight to the page instead of back
        // into the collector.
        mDidCollectEvents = true;

        if (mEventCollector != null) {
            // Replay follows HashMap iteration order, not the order of the original emits, and
            // each event name carries only its last data.
            for (Map.Entry<String, String> entry : mEventCollector.entrySet()) {
                emitTaboolaBridgeEvent(entry.getKey(), entry.getValue());
            }
        }
        mEventCollector = null;

    }

    /**
     * Adds the page's MOBILE_LOADER_VERSION to the device data before reporting; an empty script
     * result is recorded as undefined, and with no WebView the data is reported without a version.
     */
    private void reportToMonitor(final JSONObject deviceData) {
        if (mWebView != null) {
            //noinspection Convert2Lambda
            mWebView.evaluateJavascript("(function() { return MOBILE_LOADER_VERSION; })();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        deviceData.put("mobileLoaderVersion", TextUtils.isEmpty(value) ? "undefined" : value);
                        mTBLMonitorHelper.reportDeviceDataToMonitor(deviceData.toString());

                    } catch (Exception e) {
                        TBLLogger.e(TAG, e.toString(), e);
                    }
                }
            });
        } else {
            mTBLMonitorHelper.reportDeviceDataToMonitor(deviceData.toString());
        }
    }

    @SuppressWarnings("WeakerAccess")
    String getSdkType() {
        String sdkType;
        if (mIsUsedInTaboolaWidget) {
            sdkType = "Taboola Android SDK";
        } else {
            sdkType = "Taboola Android SDK - JS";
        }
        return sdkType;
    }

    /**
     * Collects the bounds of the webView and of the screen.
     *
     * @return json string containing both rects
     */
    @SuppressWarnings("WeakerAccess")
    String getVisibleBounds() {
        // Produces {"webViewRect":...,"nativeWindowRect":...}; the screen rect is also cached in
        // mNativeWindowRect. On a JSONException the result may lack one or both keys.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject webViewRect = TBLVisibilityUtil.getViewJsonRect(mWebView);
            mNativeWindowRect = TBLVisibilityUtil.getScreenJsonRect();
            jsonObject.put("webViewRect", webViewRect);
            jsonObject.put("nativeWindowRect", mNativeWindowRect);
        } catch (JSONException e) {
            TBLLogger.e(TAG, "getVisibleBounds :: " + e.toString());
        }
        return jsonObject.toString();
    }

    private String getPlacementId(String placementName) {
        String placementId = mPlacementIdMap.get(placementName);
        if (placementId == null) {
            placementId = UUID.randomUUID().toString();
            mPlacementIdMap.put(placementName, placementId);
        }

        return placementId;
    }

    void setExtraProperties(Map<String, String> extraData) {
        // Each flag is read with its current value as the default, so a later call without a key
        // keeps the earlier setting; only the audience-exchange override falls back to false on
        // every call.
        mIsUsedInTaboolaWidget = TBLMapUtils.getValueOrDefault(extraData, "isUsedInTaboolaWidget", mIsUsedInTaboolaWidget);
        mEnableHorizontalScroll = TBLMapUtils.getValueOrDefault(extraData, "enableHorizontalScroll", mEnableHorizontalScroll);
        mDisableLocationCollection = TBLMapUtils.getValueOrDefault(extraData, TBLPropertyResolver.resolve(TBLExtraProperty.DISABLE_LOCATION_COLLECTION), mDisableLocationCollection);
        mCheckHiddenWidget = TBLMapUtils.getValueOrDefault(extraData, TBLPropertyResolver.resolve(TBLExtraProperty.VISIBLE_CHECK_HIDDEN_WIDGET), mCheckHiddenWidget);
        mIsStoriesEnabled = TBLMapUtils.getValueOrDefault(extraData, TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_STORIES), mIsStoriesEnabled);
        mAllowAudienceExchangeClickOverride = TBLMapUtils.getValueOrDefault(extraData,
                TBLPropertyResolver.resolve(TBLExtraProperty.ALLOW_AUDIENCE_EXCHANGE_CLICK_OVERRIDE), false);

        // The cdns value is validated and written back into the caller's map, so the normalized
        // value is what gets forwarded.
        String cdnsCcpaStringValue = extraData.get("cdns");
        if (cdnsCcpaStringValue != null) {
            cdnsCcpaStringValue = TBLCcpaUtil.validateAndReturnCcpaValue(cdnsCcpaStringValue);
            extraData.put("cdns", cdnsCcpaStringValue);
        }

        // These keys are consumed here and removed so they are not copied into the device data;
        // the widget and hidden-widget keys stay in the map.
        extraData.remove("enableHorizontalScroll");
        extraData.remove(TBLPropertyResolver.resolve(TBLExtraProperty.DISABLE_LOCATION_COLLECTION));
        extraData.remove(TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_STORIES));
        // Uses the widget flag as just updated above, so mediatedVia is taken in the same call
        // that turns the flag on.
        if (mIsUsedInTaboolaWidget) {
            mMediatedVia = extraData.get("mediatedVia");
        }
        boolean allowNonOrganicClickOverride = TBLMapUtils.getValueOrDefault(extraData, "allowNonOrganicClickOverride",
                mTBLOnClickHelper.getShouldAllowNonOrganicClickOverride());
        mTBLOnClickHelper.setShouldAllowNonOrganicClickOverride(allowNonOrganicClickOverride);

        // The OM SDK key is read with true as the fallback and then removed, so the page receives
        // the final decision under omsdk rather than the raw property.
        if (extraData.containsKey(TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_OMSDK)))   {
            mIsOmSdkShouldBeEnabledByPublisher = TBLMapUtils.getValueOrDefault(extraData,
                    TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_OMSDK), true);
            extraData.remove(TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_OMSDK));
        }

        // The first map passed is kept by reference and later calls merge into it, so keys from
        // earlier calls stay unless overwritten.
        if (mExtraData != null) {
            mExtraData.putAll(extraData);
        } else {
            mExtraData = extraData;
        }
    }

    /**
     * Never returns null. Missing ACCESS_WIFI_STATE gives false; remote config false gives false;
     * remote true gives true and ignores the publisher; with no remote value the publisher value
     * is used, and with neither the result defaults to true.
     */
    private Boolean shouldOMSDKBeEnabled() {

        int resOfACCESS_WIFI_STATE = mApplicationContext.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_WIFI_STATE,
                        mApplicationContext.getPackageName());

        if (resOfACCESS_WIFI_STATE != PackageManager.PERMISSION_GRANTED) {
            //permission needed for "useRemoteCheck" option is missing in the manifest file.
            return false;
        }
        String isOmSdkEnabledByConfigString = mTBLConfigManager.getConfigValue(
                TBLPropertyResolver.resolve(TBLExtraProperty.ENABLE_OMSDK), null);
        // Written to the field as a side effect; getDeviceData then overwrites the field with the
        // returned value.
        mIsOmSdkShouldBeEnabled = (isOmSdkEnabledByConfigString != null) ? Boolean.parseBoolean(isOmSdkEnabledByConfigString) : null;

        if ((mIsOmSdkShouldBeEnabled == null)  || (mIsOmSdkShouldBeEnabled) ) {
            // the publisher's value is used only when the remote config has none
            if (mIsOmSdkShouldBeEnabled == null && mIsOmSdkShouldBeEnabledByPublisher != null)
                mIsOmSdkShouldBeEnabled = mIsOmSdkShouldBeEnabledByPublisher;
        } else {
            return false;
        }

        if (mIsOmSdkShouldBeEnabled == null)
            mIsOmSdkShouldBeEnabled = true;

        return mIsOmSdkShouldBeEnabled;
    }

    @SuppressWarnings("WeakerAccess")
    boolean isAlive() {
        return mIsAlive;
    }

    boolean isStoriesEnabled() {
        return mIsStoriesEnabled;
    }

    Boolean shouldAllowNonOrganicClickOverride() {
        return mTBLOnClickHelper.getShouldAllowNonOrganicClickOverride();
    }

    boolean isSdkMonitorEnabled() {
        return mTBLMonitorHelper.isSdkMonitorEnabled();
    }

    /**
     * Posted so the monitor call runs on the main thread after the Messenger creation posted from
     * the constructor.
     */
    void sendRenderSuccessful(final String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TBLMonitorManager sdkMonitorManager = mTBLMonitorHelper.getSdkMonitorManager();
                if (sdkMonitorManager != null) {
                    sdkMonitorManager.sendWebPlacementRenderSuccess(placementId, getSdkType(), placementName, mWebViewMessenger);
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void prepareAndSendParamsToMonitor(String placementName, HashMap<String, String> paramsToMonitor) {

        // Only this monitor report checks isSdkMonitorEnabled before calling the helper.
        if (isSdkMonitorEnabled()) {
            String placementId = getPlacementId(placementName);
            mTBLMonitorHelper.sendWebPlacementFetchContent(placementId, getSdkType(), placementName, paramsToMonitor);
        }
    }

    void sendRenderFailed(final String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLMonitorHelper.getSdkMonitorManager().sendWebPlacementRenderFailed(placementId, getSdkType(), placementName, mWebViewMessenger);
            }
        });
    }

    void sendMonitorData(final String placementName, final String url, final String data) {
        // Reads the map directly instead of calling getPlacementId, so the id is null when no
        // earlier render, click or fetch report created one for this name.
        final String placementId = mPlacementIdMap.get(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLMonitorHelper.getSdkMonitorManager().sendWebPlacementMonitorData(placementId, url, data);
            }
        });
    }

    void sendPlacementClicked(final String placementName) {
        final String placementId = getPlacementId(placementName);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mTBLMonitorHelper.getSdkMonitorManager().sendWebPlacementClicked(placementId);
            }
        });
    }

    /**
     * Stored for callers; nothing in this class reads it.
     */
    private String mTag;

    @SuppressWarnings("WeakerAccess")
    public void setTag(String tag) {
        this.mTag = tag;
    }

    @SuppressWarnings("WeakerAccess")
    public String getTag() {
        return mTag;
    }

    @SuppressWarnings("unused")
    void showProgressBar() {
        callJsFunction("taboolaProgressBarShow()");
    }

    @SuppressWarnings("unused")
    void scrollToTop() {
        callJsFunction("document.body.scrollTop = 0;");
    }

    @SuppressWarnings("WeakerAccess")
    public void notifyUpdateHeight() {
        // Reuses the attached-to-window bridge event to make the page re-measure its height;
        // queued like any event before collectPendingEvents.
        emitTaboolaBridgeEvent("onAttachedToWindow", null);
    }

    @SuppressWarnings("unused")
    public void mlRequestsUnitTypeChange(int unitType, String rboxViewId, int itemsCount) {
        // Called from the page; the unit type change is handed to the web unit unchanged.
        mTblWebUnit.mlRequestsUnitTypeChange(unitType, rboxViewId, itemsCount);
    }

    @SuppressWarnings("unused")
    public void addJsInitDataObserver(TBLWebInitDataObserver tblWebInitDataObserver) {
        // Does nothing before registerWebView has created the injected object or after clear() has
        // dropped it.
        if (mTBLInjectedObject != null)
            mTBLInjectedObject.addJsInitDataObserver(tblWebInitDataObserver);
    }

    /**
     * Stories
     */
    public void clickOnStoriesView(String storyId) {
        TBLLogger.d(TAG, "clickOnCarouselTopic | id = [" + storyId + "]");
        // The id is wrapped in double quotes so it reaches the page as a string literal argument.
        emitTaboolaBridgeEvent(STORIES_CLICK_ON_CAROUSEL_TOPIC, "\"" + storyId + "\"");
    }

    public void fullScreenDidClose() {
        TBLLogger.d(TAG, "fullScreenDidClose");
        emitTaboolaBridgeEvent(STORIES_VERTICAL_UI_DID_CLOSE, null);
    }

    public void storiesNativeBackClicked() {
        TBLLogger.d(TAG, "storiesNativeBackClicked");
        emitTaboolaBridgeEvent(STORIES_SDK_NATIVE_BACK_CLICKED, null);
    }

    public void setStoriesInternalListener(StoriesInternalListener storiesInternalListener) {
       // Requires registerWebView to have run first, since the injected object is created there.
       mTBLInjectedObject.setStoriesInternalListener(storiesInternalListener);
    }

    public void reportUserAction(int eventType, String eventData) {
        TBLLogger.d(TAG, " mTaboolaListener.onEvent()");
        // The listener is nulled by clear(), after which user actions are dropped.
        if (mTBLWebListener != null) {
             mTBLWebListener.onEvent(eventType, eventData);
        }
    }

    /**
     * Clean all references.
     */
    @SuppressWarnings("WeakerAccess")
    void clear() {
        // Order matters: the manager is marked dead and scroll tracking stopped before handler
        // callbacks are removed, so no new scroll update is posted after the purge.
        mIsAlive = false;
        if (mTBLOnScrollChangedListenerImpl != null) {
            mTBLOnScrollChangedListenerImpl.clearReference();
            mTBLOnScrollChangedListenerImpl = null;
        }

        if (mMainHandler != null) {
           // Drops every pending post, including trailing scroll updates, delayed monitor reports,
           // ML flushes and monitor sends.
           mMainHandler.removeCallbacksAndMessages(null);
        }

        if (mWebView != null) {
            mWebView.removeJavascriptInterface("taboolaNative");
        }

        if (mTBLInjectedObject != null) {
            mTBLInjectedObject.clearDependencies();
            mTBLInjectedObject = null;
        }

        mNotifyOnScrollRunnable = null;

        // With an OM session, the WebView reference is kept one more second after finishing it;
        // this post is queued after the purge above, so it is not removed.
        if (mOmSdkHelper != null) {
            mOmSdkHelper.finishAdSession();

            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView = null;
                }
            }, 1000);
        }else {
            mWebView = null;
        }
        mTBLWebListener = null;
    }

    private void addGdprInfo(final JSONObject deviceData) {
        try {
            // Each consent version is added only when its CMP-present flag is set, under gdpr or
            // gdprV2; any failure is logged and leaves device data without that block.
            if (mWebView != null) {
                Context context = mWebView.getContext().getApplicationContext();
                if (TBLGDPRUtils.getCmpPresentValue(context)) {
                    JSONObject cmpDataJson = getCmpDataJson(TBLGDPRUtils.isSubjectToGdpr(context), TBLGDPRUtils.getConsentString(context));
                    deviceData.put("gdpr", cmpDataJson);
                    TBLLogger.d(TAG, "GDPRInfo | v1 detected | json = " + cmpDataJson.toString());
                }

                if (TBLGDPRUtils.getCmpPresentValueV2(context)) {
                    JSONObject cmpDataJson = getCmpDataJson(TBLGDPRUtils.isSubjectToGdprV2(context), TBLGDPRUtils.getConsentStringV2(context));
                    deviceData.put("gdprV2", cmpDataJson);
                    TBLLogger.d(TAG, "GDPRInfo | v2 detected | json = " + cmpDataJson.toString());
                }
            }
        } catch (Exception exc) {
            TBLLogger.e(TAG, exc.getMessage(), exc);
        }
    }

    private JSONObject getCmpDataJson(boolean isSubjectToGdpr, String consentString) throws JSONException {
        JSONObject gdprObj = new JSONObject();
        // cmpStatus is always the string 0; only the applies flag and consent string vary.
        gdprObj.put("cmpStatus", "0");
        gdprObj.put("gdprApplies", isSubjectToGdpr);
        gdprObj.put("consentData", consentString);
        return gdprObj;
    }

    private void addHorizontalFlag(JSONObject jsonData) throws JSONException {
        // Horizontal scroll is sent only when both the widget flag and the horizontal-scroll
        // property are set.
        if (mIsUsedInTaboolaWidget && mEnableHorizontalScroll) {
            jsonData.put("enableHorizontalScroll", true);
        }
    }

    private void addCcpaInfo(JSONObject deviceData) throws JSONException {
        String ccpaPs = TBLCcpaUtil.getAppPrivacyString(mWebView.getContext().getApplicationContext());
        // An empty privacy string is left out rather than sent empty.
        if (!TextUtils.isEmpty(ccpaPs)) {
            deviceData.put(CCPA_PS_KEY, ccpaPs);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void updatePassedAction(int viewId, String viewActionsIds) {
        // Sent as {"action":viewId,"data":viewActionsIds} with the view id under the action key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", viewId);
            jsonObject.put("data", viewActionsIds);
            emitTaboolaBridgeEvent(UPDATE_PASSED_ACTION, jsonObject.toString());
        } catch (JSONException e) {
            TBLLogger.e(TAG, "UpdatePassedAction : " + e.getMessage());
        }
    }

    @SuppressWarnings("WeakerAccess")
    void updateContent(String viewId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(VIEW_ID_KEY, viewId);
            emitTaboolaBridgeEvent(UPDATE_CONTENT, jsonObject.toString());
        } catch (JSONException e) {
            // On a JSON failure the event is still sent, without data, so the page is not left
            // waiting.
            TBLLogger.e(TAG, String.format("%s = %s, message - %s ", "viewId", viewId, e.toString()));
            // send event without viewId
            emitTaboolaBridgeEvent(UPDATE_CONTENT, null);
        }
    }

    void updateContentCompleted() {
        // Posted to the main thread because the WebView is invalidated and the listener called
        // there; skipped if clear() has nulled the WebView by then.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.invalidate();
                    if (mTBLWebListener != null) {
                        mTBLWebListener.onUpdateContentCompleted();
                    }
                    TBLLogger.d(TAG, "updateContentCompleted | onUpdateContentCompleted()");
                } else {
                    TBLLogger.d(TAG, "updateContentCompleted | Failed onUpdateContentCompleted()");
                }
            }
        });
    }

    void fetchRboxWithContent() {
        emitTaboolaBridgeEvent(FETCH_RBOX, null);
    }

    public void sendABTestEvents(MLEvent... events) {
        sendMLEvents(mABTestEventsManager, events);
    }

    public void sendStoryStepEvents(StoryStepEvent... events) {
        sendMLEvents(mStoryStepsManager, events);
    }

    void sendMLEvents(MLEventsManager manager, MLEvent... events) {
        // Events are always queued first, so anything sent before ML is ready is delivered by the
        // flush in the init-data callback.
        if (events != null) {
            // we need to add events to the list, on this place,
            // because we may receive new events to be sent, but MobileLoader isn't ready yet.
            manager.addEvents(events);
        }

        // If mobile loader isn't ready to receive the events, we return.
        if (!mIsMobileLoaderReady) {
            return;
        }

        flushEventsToML(manager);
    }

    void flushEventsToML(final MLEventsManager mlEventsManager) {
        // Copied into a local so a handler swapped through setMainHandler during the call is not
        // read twice.
        Handler uiHandler = mMainHandler;
        if (uiHandler == null) {
            TBLLogger.e(TAG, "Can't flush ABEvents to ML, UI Handler is null.");
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at run time, so several queued flushes send the events once and the
                // later ones find nothing.
                if (!mlEventsManager.hasEventsStored()) {
                    TBLLogger.d(TAG, "No ABEvents to send to ML");
                    return;
                }

                // The manager supplies both the bridge event name and the JSON payload; its queue
                // is cleared only after the emit, which itself may be held in the collector.
                emitTaboolaBridgeEvent(mlEventsManager.getMLReceivingMethodName(), mlEventsManager.getEventsAsJSONString());
                mlEventsManager.clearEvents();
            }
        });
    }

    public void setMobileLoaderReady(boolean mobileLoaderHandlebarReady) {
        mIsMobileLoaderReady = mobileLoaderHandlebarReady;
    }


    void updateWidgetTrackVisibleUpdate() {
        emitTaboolaBridgeEvent(WIDGET_TRACK_VISIBLE_COMPLETE, null);
    }

    void reportWidgetTrackSessionEnded() {
        emitTaboolaBridgeEvent(WIDGET_TRACK_VISIBLE_SESSION_ENDED, null);

    }

    void reportOmWidgetVisible() {
        // Depends on getDeviceData having set the OM decision; before that, or when it was false,
        // no session is started.
        if ((mIsOmSdkShouldBeEnabled == null) || !mIsOmSdkShouldBeEnabled) {
            TBLLogger.d(TAG, "Unable to start om sdk helper, because missing ACCESS_WIFI_STATE permission " +
                    "or useRemoteCheck is false received from remote config");
            return;
        }

        // The helper is created once and reused; each call opens a new session on the current
        // WebView and then tells the page tracking is complete.
        if (mOmSdkHelper == null && mApplicationContext != null) {
            mOmSdkHelper = new OmSdkHelper();
            mOmSdkHelper.init(mApplicationContext);
            TBLLogger.d(TAG, "init omSdkHelper");
        }
        mOmSdkHelper.createSession(getWebView());

        updateWidgetTrackVisibleUpdate();
    }

    @SuppressWarnings("WeakerAccess")
    void omWidgetVisibleEndSession() {
        // Requires an active helper from reportOmWidgetVisible; otherwise only an error is logged.
        if ((mIsOmSdkShouldBeEnabled == null) || !mIsOmSdkShouldBeEnabled || mOmSdkHelper == null) {
            TBLLogger.e(TAG, String.format("Unable to report session ended, OM SDK since it's not " +
                    "active, mIsOmSdkActive - %s, mOmSdkHelper - %s", mIsOmSdkShouldBeEnabled, mOmSdkHelper));
            return;
        }

        mOmSdkHelper.finishAdSession();
        TBLLogger.e(TAG, "Finish OMSDK active session.");
        reportWidgetTrackSessionEnded();
    }

    /**
     * Holds the manager weakly so a Messenger kept by the monitor does not keep this manager
     * alive; messages arriving after it is collected are ignored.
     */
    private static class JsMonitorHandler extends Handler {
        private final WeakReference<TBLWebViewManager> mWebViewManagerWeakReference;

        JsMonitorHandler(Looper looper, TBLWebViewManager webViewManager) {
            super(looper);
            mWebViewManagerWeakReference = new WeakReference<>(webViewManager);
        }

        @Override
        public void handleMessage(Message msg) {
            TBLWebViewManager webViewManager = mWebViewManagerWeakReference.get();
            if (webViewManager == null) {
                return;
            }

            switch (msg.what) {
                case TBLMonitorManager.MSG_HIGHLIGHT_PLACEMENT: {
                    // Message code 291 forwards the placement name from the bundle as
                    // highlightPlacement data.
                    webViewManager.emitTaboolaBridgeEvent(HIGHLIGHT_PLACEMENT, JSONObject.quote(msg.getData().getString(TBLMonitorManager.PLACEMENT_NAME_BUNDLE_KEY)));
                    break;
                }

                case TBLMonitorManager.MSG_WEB_EDIT_PROPERTIES: {
                    // Message code 231 joins the placement name and properties JSON with a comma,
                    // so the page's emit receives them as two arguments after the event name.
                    String placementName = msg.getData().getString(TBLMonitorManager.PLACEMENT_NAME_BUNDLE_KEY);
                    String jsonString = msg.getData().getString(TBLMonitorManager.WEB_NEW_PROPERTIES_JSON_BUNDLE_KEY);
                    webViewManager.emitTaboolaBridgeEvent(EDIT_PROPERTIES, JSONObject.quote(placementName) + "," + jsonString);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the scroll tracker; initScrollChangeListener then skips creating one, and clear()
     * releases whichever is set.
     */
    void setOnScrollChangedListenerImpl(TBLOnScrollChangedListenerImpl tblOnScrollChangedListener) {
        mTBLOnScrollChangedListenerImpl = tblOnScrollChangedListener;
    }

    TBLOnScrollChangedListenerImpl getOnScrollChangedListenerImpl() {
        return mTBLOnScrollChangedListenerImpl;
    }

    /**
     * Every post in this class, and the purge in clear(), use whichever handler is set here.
     */
    void setMainHandler(Handler mainHandler) {
        mMainHandler = mainHandler;
    }

    Handler getMainHandler() {
        return mMainHandler;
    }

    WebView getWebView() {
        return mWebView;
    }

    void setInjectedObject(TBLInjectedObject tblInjectedObject) {
        mTBLInjectedObject = tblInjectedObject;
    }

    TBLInjectedObject getInjectedObject() {
        return mTBLInjectedObject;
    }

    void setNotifyOnScrollRunnable(Runnable runnable) {
        mNotifyOnScrollRunnable = runnable;
    }

    Runnable getNotifyOnScrollRunnable() {
        return mNotifyOnScrollRunnable;
    }

    void setTBLWebListener(TBLWebListener tblWebListener) {
        mTBLWebListener = tblWebListener;
    }

    TBLWebListener getTBLWebListener() {
        return mTBLWebListener;
    }

    boolean getShouldAllowAudienceExchangeClickOverride() {
        return mAllowAudienceExchangeClickOverride;
    }

    /**
     * Set after a box has loaded so later fetchContent calls send updateContent instead of
     * fetchRbox.
     */
    void setDidLoadRBox(boolean didLoadRBox) {
        mDidLoadRBox = didLoadRBox;
    }
}
