/*
 * Keeps one set of global native-feed settings in mutable fields, most of them plain flags read
 * and written through matching getters and setters. Only the override base URL is checked on the
 * way in: it must carry an http prefix and a host that is one of the two host constants or a
 * subdomain of one, or it is cleared. getApiParams turns a comma-separated key=value string into
 * a new map but does not store it; a caller must pass that map to setApiParamsMap. Nothing is
 * synchronized, so every thread sharing an instance sees the same unguarded state.
 */
package com.cyratra.android.tblnative;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class TBLNativeGlobalEPs {
    private static final String TAG = TBLNativeGlobalEPs.class.getSimpleName();

    public static final String TABOOLA_HOST = "cyratra.com";
    public static final String TABOOLA_HOST_SYNDICATION = "taboolasyndication.com";


    /**
     * Null means no override is in force; both validation failure and nullifyOverrideBaseUrl leave
     * it null.
     */
    private String mOverrideBaseUrl;
    private boolean mUseHttpProp = false;
    private boolean mIsEnabledFullRawDataResponse = false;
    private boolean mIsEnabledRawDataResponse = false;
    private boolean mShouldAllowNonOrganicClickOverride = false;
    private boolean mShouldAllowAudienceExchangeClickOverride = false;
    private boolean mOverrideImageLoad = false;
    private boolean mDisableLocationCollection = false;
    private String mForceClickOnPackage;
    private Map<String, String> mApiParamsMap;
    private boolean mDebugMode = false;

    public void nullifyOverrideBaseUrl() {
        mOverrideBaseUrl = null;
    }

    public void setAndValidateBaseUrl(String baseUrl) {
        // An unchanged URL skips validation entirely. A null argument with a null override is also
        // treated as unchanged.
        if (!TextUtils.equals(baseUrl, mOverrideBaseUrl)) {
            try {
                // Any string containing "http" passes this check, so the host test below decides
                // acceptance.
                if (baseUrl.contains("http")) {
                    // If the URI has no host, getHost returns null and endsWith throws; the catch
                    // below then clears the override, as it does for a URISyntaxException.
                    String host = new URI(baseUrl).getHost();
                    // make sure the host is from Taboola.com or Taboolasyndication.com
                    if (TABOOLA_HOST.equals(host) || host.endsWith("." + TABOOLA_HOST)
                            || TABOOLA_HOST_SYNDICATION.equals(host) || host.endsWith("." + TABOOLA_HOST_SYNDICATION)) {
                        mOverrideBaseUrl = baseUrl;
                    } else {
                        mOverrideBaseUrl = null;
                    }
                } else {
                    // Thrown only to reuse the catch block's logging and clearing of the override.
                    throw new Exception("Trying to override host name with extra property failed. An http:// or https:// prefix must be added.");
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                mOverrideBaseUrl = null;
            }
        }
    }

    public String getOverrideBaseUrl() {
        return mOverrideBaseUrl;
    }

    public Map<String, String> getApiParams(String urlParams) {
        Map<String, String> map;
        try {
            map = new HashMap<>();
            // A null argument throws here and falls to the catch, which returns an empty map.
            // Example: "a=1, b=,=x,c" yields a->"1", b->"" and c->"", and skips "=x" because its
            // key is empty.
            String[] paramsArray = urlParams.split(",");

            for (String param : paramsArray) {
                String setting[] = param.split("=");

                // Only a piece that is exactly "=" gives an empty array, because split drops
                // trailing empty strings.
                if (setting.length == 0) {
                    continue;
                }

                // Covers "c" and also " b=", whose trailing empty value is dropped by split. An
                // empty input string reaches here too and stores the key "".
                if (setting.length == 1) {
                    Log.w(TAG, "getApiParams: key: " + setting[0] + " has an empty value");
                    map.put(setting[0].trim(), "");
                } else {
                    if (!TextUtils.isEmpty(setting[0])) {
                        String key = setting[0].trim();
                        // Only the first value segment is kept and it is not trimmed, so "a=b=c"
                        // maps a to "b".
                        String value = setting[1];
                        map.put(key, value);
                    } else {
                        Log.w(TAG, "getApiParams: key is missing");
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "getApiParams() | invalid params");
            map = new HashMap<>(0);
        }

        return map;
    }

    public boolean getUseHttpProp() {
        return mUseHttpProp;
    }

    public void setUseHttpProp(boolean useHttpProp) {
        mUseHttpProp = useHttpProp;
    }


    public boolean getIsEnabledFullRawDataResponse() {
        return mIsEnabledFullRawDataResponse;
    }

    public void setIsEnabledFullRawDataResponse(boolean isEnabledFullRawDataResponse) {
        mIsEnabledFullRawDataResponse = isEnabledFullRawDataResponse;
    }

    public boolean getIsEnabledRawDataResponse() {
        return mIsEnabledRawDataResponse;
    }

    public void setIsEnabledRawDataResponse(boolean isEnabledRawDataResponse) {
        mIsEnabledRawDataResponse = isEnabledRawDataResponse;
    }

    public boolean getShouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    public void setShouldAllowNonOrganicClickOverride(boolean shouldAllowClickOverride) {
        mShouldAllowNonOrganicClickOverride = shouldAllowClickOverride;
    }

    public void setShouldAllowAudienceExchangeClickOverride(boolean shouldAllowClickOverride) {
        mShouldAllowAudienceExchangeClickOverride = shouldAllowClickOverride;
    }

    public boolean getShouldAllowAudienceExchangeClickOverride() {
        return mShouldAllowAudienceExchangeClickOverride;
    }

    public boolean getOverrideImageLoad() {
        return mOverrideImageLoad;
    }

    public void setOverrideImageLoad(boolean overrideImageLoad) {
        mOverrideImageLoad = overrideImageLoad;
    }

    public boolean getDisableLocationCollection() {
        return mDisableLocationCollection;
    }

    public void setDisableLocationCollection(boolean disableLocationCollection) {
        mDisableLocationCollection = disableLocationCollection;
    }

    public String getForceClickOnPackage() {
        return mForceClickOnPackage;
    }

    public void setForceClickOnPackage(String packageName) {
        mForceClickOnPackage = packageName;
    }

    public Map<String, String> getApiParamsMap() {
        return mApiParamsMap;
    }

    public void setApiParamsMap(Map<String, String> apiParamsMap) {
        mApiParamsMap = apiParamsMap;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public boolean getDebugMode() {
        return mDebugMode;
    }
}
