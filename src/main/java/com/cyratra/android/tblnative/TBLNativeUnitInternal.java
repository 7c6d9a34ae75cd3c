/*
 * Holds the per-unit state behind TBLNativeUnit: the publisher name and API key, the manager and
 * monitor references passed in at construction, a map of extra properties, and the native
 * listener. A TBLNativeUnit creates it with the publisher name and then calls init(apiKey), which
 * stores the key and builds a TBLPublisherInfo. isInitialized then depends on a non-empty
 * publisher name and an application context taken from TBLTaboolaContextManager. Methods that need
 * initialization call checkIsInitialize, which only logs and lets the call proceed. It also opens
 * the attribution page and sets the global log level.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLExtraProperty;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLOnClickHelper;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * TBLNativeUnitInternal can be considered the API between the {@link TBLNativeManager}
 * and the calling {@link TBLNativeUnit}.
 *
 * <p>
 * Responsibilities:
 *      <ul>
 *      <li> Setting logic for the menu options of attribution.
 *      </li>
 *      <li> Setting all kinds of extra properties.
 *      </li>
 *      <li> Setting listener logic.
 *      </li>
 *      <li> Provide clear() for the native unit.
 *      </li>
 *      <li> Holds references for used frameworks and features.
 *      </li>
 *      </ul>
 *
 * </p>
 */
public class TBLNativeUnitInternal {

    private static final String TAG = "TBPublisherApi";

    /**
     * Collects every key/value pair passed to setUnitExtraProperties. It lives as long as this
     * object and is handed out by reference.
     */
    private HashMap<String, String> mUnrecognizedExtraProperties;

    private Context mApplicationContext;
    /**
     * Bound to the main looper in the constructor.
     */
    private Handler mVisibilityMonitoringHandler;
    private String mPublisherName;
    private String apiKey;

    private TBLConfigManager mTBLConfigManager;
    private TBLNetworkManager mTBLNetworkManager;
    private TBLPublisherInfo mTBLPublisherInfo;
    private TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    private TBLMonitorHelper mTBLMonitorHelper;
    private SimpleDateFormat mDefaultSdf;
    private SimpleDateFormat mReportEventDateFormat;
    private TBLNativeListener mTBLNativeListener;


    /**
     * Constructor.
     *
     * @param networkManager sdk network handler
     * @param configManager sdk config handler
     * @param monitorHelper sdk monitor component
     */
    TBLNativeUnitInternal(TBLNetworkManager networkManager,
                          TBLConfigManager configManager, TBLMonitorHelper monitorHelper,
                          TBLAdvertisingIdInfo tblAdvertisingIdInfo) {

        this.mVisibilityMonitoringHandler = new Handler(Looper.getMainLooper());
        this.mTBLNetworkManager = networkManager;
        this.mTBLConfigManager = configManager;
        this.mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        // Taken from the shared context manager, not from a parameter. If it is null here,
        // isInitialized stays false whatever init does.
        this.mApplicationContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
        this.mTBLMonitorHelper = monitorHelper;
        mUnrecognizedExtraProperties = new HashMap<>();
        createDataFormat();
    }

    /**
     * Constructor.
     *
     * @param networkManager sdk network handler
     * @param configManager sdk config handler
     * @param monitorHelper sdk monitor component
     * @param publisherName publisher name
     */
    TBLNativeUnitInternal(TBLNetworkManager networkManager,
                          TBLConfigManager configManager, TBLMonitorHelper monitorHelper,
                          String publisherName, TBLAdvertisingIdInfo tblAdvertisingIdInfo) {
        // Chains to the four-argument constructor for the shared setup, then stores the name that
        // init(apiKey) later reads.
        this(networkManager, configManager, monitorHelper, tblAdvertisingIdInfo);
        mPublisherName = publisherName;
    }

    private void createDataFormat() {
        // Fixed pattern with literal T and Z and millisecond precision. The zone is set to UTC on
        // the next line, so the text does not shift with the device time zone.
        mDefaultSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        mDefaultSdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Time-of-day pattern with milliseconds, also fixed to UTC.
        mReportEventDateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
        mReportEventDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Initialize TBLNativeUnitInternal with the publisher name and the api key.
     *
     * @param apiKey - Taboola api key
     */
    public TBLNativeUnitInternal init(String apiKey) {
        // Passes the name stored by the five-argument constructor and no extra properties.
        return init(mPublisherName, apiKey, null);
    }

    /**
     * Initialize TBLNativeUnitInternal with the publisher name and the api key.
     *
     * @param apiKey          - Taboola api key
     * @param extraProperties - optional parameter that can fine tune the result of the recommendations
     */
    public TBLNativeUnitInternal init(String apiKey, @Nullable Map<String, String> extraProperties) {
        return init(mPublisherName, apiKey, extraProperties);
    }

    /**
     * Initialize TBLNativeUnitInternal with the publisher name and the api key.
     *
     * @param publisherName - Publisher id
     * @param apiKey        - Taboola api key
     */
    TBLNativeUnitInternal init(@NonNull String publisherName, @NonNull String apiKey, @Nullable Map<String, String> extraProperties) {
        // Extra properties are applied before the name and key are stored. A null or empty map
        // leaves earlier properties untouched.
        setUnitExtraProperties(extraProperties);
        mPublisherName = publisherName;
        this.apiKey = apiKey;
        // Publisher info is rebuilt on every init call, so a repeated init replaces the previous
        // name and key.
        mTBLPublisherInfo = new TBLPublisherInfo(publisherName).setApiKey(apiKey);

        return this;
    }

    public boolean isInitialized() {
        // Does not look at the API key: a non-empty name and a context are enough.
        return !TextUtils.isEmpty(mPublisherName) && mApplicationContext != null;
    }

    /**
     * Verifies that {@link #init(String, String, Map)} was called
     * before calling any other class methods.
     */
    private void checkIsInitialize() {
        if (mApplicationContext == null || TextUtils.isEmpty(mPublisherName)) {
            // Logs with a new Exception to capture the caller's stack trace but does not throw, so
            // the calling method carries on.
            Log.e(TAG, "TBLNative is not properly initialized, did you forget to call init() ?", new Exception());
        }
    }

    /**
     * Handle attribution logic and dialog.
     *
     * @param context Should be an Activity context
     */
    public void handleAttributionClick(@Nullable Context context) {
        if (context == null) {
            TBLLogger.e(TAG, "Attribution dialog can't be showed, Context is missing");
            return;
        }

        // Appends the country code of the context's current configuration locale, so the page
        // opened follows the device's configured region.
        String url = "https://popup.cyratra.com/"
                + context.getResources().getConfiguration().locale.getCountry();
        TBLLogger.d(TAG, "Open in browser");
        if (!TextUtils.isEmpty(url)) {
            // Opening is delegated to TBLOnClickHelper, which chooses between tabs and a browser.
            TBLOnClickHelper.openUrlInTabsOrBrowser(context, url);
        } else {
            TBLLogger.d(TAG, "Failed to open in tabs or browser, url is empty or null");
        }
    }

    /**
     * Used to set the logger level
     *
     * @param logInfoLevel - the log level you want the logged
     */
    public TBLNativeUnitInternal setLogLevel(int logInfoLevel) {
        checkIsInitialize();
        int logLevel = logInfoLevel;
        // the SDK monitor forces level 3
        if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
            // Overrides whatever level the caller passed whenever the monitor reports itself
            // enabled.
            logLevel = 3;
        }
        // TBLLogger is set through a static call, so the level applies beyond this unit.
        TBLLogger.setLogLevel(logLevel);
        return this;
    }


    /**
     * Allows to send additional information to the recommender.
     *
     * @param extraProperties - map containing.
     */
    public TBLNativeUnitInternal setUnitExtraProperties(Map<String, String> extraProperties) {
        // Null or empty input returns before the initialization check, so no error is logged for
        // it.
        if (extraProperties == null || extraProperties.isEmpty()) {
            return this;
        }
        checkIsInitialize();

        String key;
        String value;
        for (Map.Entry<String, String> stringStringEntry : extraProperties.entrySet()) {
            key = stringStringEntry.getKey();
            value = extraProperties.get(key);

            // Each key is resolved to a TBLExtraProperty. The switch has only the
            // unrecognized/default branch, so every pair ends up in mUnrecognizedExtraProperties.
            // A repeated key overwrites the earlier value: setting a key to x and later to y keeps
            // y.
            TBLExtraProperty extraProperty = TBLExtraProperty.getExtraProperty(key);

            switch (extraProperty) {
                case UNRECOGNIZABLE:
                default:
                    TBLLogger.i(TAG, String.format("setExtraProperties got unrecognized property. key = %s", key));
                    mUnrecognizedExtraProperties.put(key, value);
                    break;
            }
        }

        return this;
    }

    public HashMap<String, String> getUnrecognizedExtraProperties() {
        // Returns the live map, not a copy, so changes made by the caller show up in later reads
        // and requests.
        return mUnrecognizedExtraProperties;
    }

    /**
     * Get publisher name.
     *
     * @return Taboola publisher name
     */
    public String getPublisherName() {
        return mPublisherName;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Clear all resources from memory.
     */
    public void clear() {
        TBLLogger.d(TAG, mPublisherName + ", clear() called ");
        // Only the listener and the monitor are released here. The managers, publisher info and
        // extra properties stay referenced.
        mTBLNativeListener = null;
        mTBLMonitorHelper.stop(mApplicationContext);
    }

    public void setTBLNativeListener(@NonNull TBLNativeListener listener) {
        mTBLNativeListener = listener;
    }

    public TBLNativeListener getTBLNativeListener() {
        return mTBLNativeListener;
    }

    TBLNetworkManager getNetworkManager() {
        return mTBLNetworkManager;
    }

    TBLConfigManager getConfigManager() {
        return mTBLConfigManager;
    }

    TBLMonitorHelper getMonitorHelper() {
        return mTBLMonitorHelper;
    }

    TBLAdvertisingIdInfo getAdvertisingIdInfo() {
        return mTBLAdvertisingIdInfo;
    }

    TBLPublisherInfo getPublisherInfo() {
        return mTBLPublisherInfo;
    }
}
