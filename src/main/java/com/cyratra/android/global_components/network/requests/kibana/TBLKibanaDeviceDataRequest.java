/*
 * Builds a Kibana request about device and SDK setup, tagged with the mobileInit event, drawing on
 * the advertising id, the global extra properties and the configuration manager given to the
 * constructor. getJsonBody gathers SDK details, the device id, publisher name, API key, a UTC
 * timestamp and several global flags under additional_data, and the returned object also holds the
 * configuration manager's output under taboolaConfig. The date format is built once in the
 * constructor through createDataFormat and rebuilt lazily if it is missing.
 */
package com.cyratra.android.global_components.network.requests.kibana;

import android.content.Context;
import android.text.TextUtils;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kibana request reporting device and SDK configuration data.
 */
public class TBLKibanaDeviceDataRequest extends TBLKibanaRequest {

    private final String TAG = TBLKibanaDeviceDataRequest.class.getSimpleName();

    private static final String API_KEY = "apiKey";
    private static final String DEVICE = "device";
    private static final String PUBLISHER_NAME = "PublisherId";
    private static final String ADDITIONAL_DATA = "additional_data";
    private static final String TIMESTAMP = "timestamp";
    private static final String EVENT = "event";
    private static final String MOBILE_INIT = "mobileInit";
    private static final String SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE = "mShouldAllowNonOrganicClickOverride";
    private static final String IS_ENABLED_RAW_DATA_RESPONSE = "mIsEnabledRawDataResponse";
    private static final String IS_ENABLED_FULL_RAW_DATA_RESPONSE = "mIsEnabledFullRawDataResponse";
    private static final String USE_HTTP = "mUseHttp";
    private static final String API_PARAMS = "mApiParams";

    private final String mPublisherName;
    private final String mApiKey;
    private final TBLAdvertisingIdInfo mTBLAdvertisingIdInfo;
    private final Context mApplicationContext;
    private final TBLNativeGlobalEPs mTBLNativeGlobalEPs;
    private final TBLConfigManager mTBLConfigManager;

    /**
     * Not final so getJsonBody can recreate it when it is null; createDataFormat always sets it to
     * UTC.
     */
    private SimpleDateFormat mDefaultSdf;

    /**
     * sdkVer and timestamp go to TBLKibanaRequest; the rest are kept for getJsonBody, which reads
     * the advertising id and global flags at call time, not at construction.
     */
    public TBLKibanaDeviceDataRequest(String sdkVer, String timestamp, String publisherName, String apiKey, TBLAdvertisingIdInfo tblAdvertisingIdInfo, Context applicationContext, TBLNativeGlobalEPs nativeGlobalEPs, TBLConfigManager tblConfigManager) {
        super(sdkVer, timestamp);
        mPublisherName = publisherName;
        mApiKey = apiKey;
        mTBLAdvertisingIdInfo = tblAdvertisingIdInfo;
        mApplicationContext = applicationContext;
        mTBLNativeGlobalEPs = nativeGlobalEPs;
        mTBLConfigManager = tblConfigManager;

        createDataFormat();
    }

    @Override
    public JSONObject getJsonBody() {
        // Create body json for server
        JSONObject mainJson = new JSONObject();
        try {
            JSONObject additionalDataJson = new JSONObject();
            if (mDefaultSdf == null) {
                createDataFormat();
            }
            // This local timestamp is the time of body creation and shadows the timestamp passed
            // to the constructor; it renders as date, T, time with milliseconds and a literal Z,
            // in UTC.
            String timestamp = mDefaultSdf.format(new Date());
            String advertisingId = mTBLAdvertisingIdInfo.getAdvertisingId();

            additionalDataJson.put(ADDITIONAL_DATA, TBLSdkDetailsHelper.createSdkDetailsJSON(mApplicationContext, null, "Taboola Android SDK - API", mTBLNativeGlobalEPs.getDisableLocationCollection(), null));
            // An empty or null advertising id is reported as "undefined".
            additionalDataJson.put(DEVICE, TextUtils.isEmpty(advertisingId) ? "undefined" : advertisingId);
            additionalDataJson.put(PUBLISHER_NAME, mPublisherName);
            additionalDataJson.put(API_KEY, mApiKey);
            additionalDataJson.put(TIMESTAMP, timestamp);
            additionalDataJson.put(EVENT, MOBILE_INIT);
            additionalDataJson.put(SHOULD_ALLOW_NON_ORGANIC_CLICK_OVERRIDE, mTBLNativeGlobalEPs.getShouldAllowNonOrganicClickOverride());
            additionalDataJson.put(IS_ENABLED_RAW_DATA_RESPONSE, mTBLNativeGlobalEPs.getIsEnabledRawDataResponse());
            additionalDataJson.put(IS_ENABLED_FULL_RAW_DATA_RESPONSE, mTBLNativeGlobalEPs.getIsEnabledFullRawDataResponse());
            additionalDataJson.put(USE_HTTP, mTBLNativeGlobalEPs.getUseHttpProp());
            Map<String, String> apiParams = mTBLNativeGlobalEPs.getApiParamsMap();
            // The API params map is added only when present; its entries are copied into a nested
            // JSON object.
            if (apiParams != null) {
                additionalDataJson.put(API_PARAMS, new JSONObject(apiParams));
            }

            mainJson.put(ADDITIONAL_DATA, additionalDataJson);
            mainJson.put("taboolaConfig", mTBLConfigManager.getConfigurationAsJsonString());
        } catch (JSONException e) {
            TBLLogger.e(TAG, "TBLKibanaDeviceDataRequest | getJsonBody | Failed to extract Json from object.");
        }

        return mainJson;
    }

    /**
     * The pattern ends in a quoted 'Z', a literal letter, so the UTC zone set below is what makes
     * that suffix accurate.
     */
    private void createDataFormat() {
        mDefaultSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        mDefaultSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
