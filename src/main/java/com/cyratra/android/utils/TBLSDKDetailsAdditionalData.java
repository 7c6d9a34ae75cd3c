/*
 * Holds values given at SDK initialization, all fixed at construction and exposed only through
 * getters. Plugin data is built once in the constructor: every map key that starts with the plugin
 * prefix has the prefix stripped and is stored with its value in a JSON object, and all other keys
 * are dropped. The short constructor passes an empty map, so its plugin object is empty.
 */
package com.cyratra.android.utils;

import android.location.LocationManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds additional data that can be set when initializing the Taboola SDK.
 */
public class TBLSDKDetailsAdditionalData {

    static final String TAG = TBLSDKDetailsAdditionalData.class.getSimpleName();
    private final boolean mDisableLocationCollection;
    private final String mMediatedVia;
    final private String mSdkType;
    /**
     * Boxed Boolean, so null is possible and differs from false; callers must handle null before
     * unboxing.
     */
    private final Boolean mIsOmSdkShouldBeEnabled;
    private final LocationManager mLocationManager;
    private final JSONObject mPluginAdditionalData;
    /**
     * For example, a map key "tbl_plugin_ad_version" is stored in the plugin JSON under "version".
     */
    public static final String PLUGIN_ADDITIONAL_DATA_PREFIX = "tbl_plugin_ad_";

    public TBLSDKDetailsAdditionalData(String mediatedVia, String sdkType, LocationManager locationManager, boolean disableLocationCollection, Boolean isOMSdkShouldBeEnabled) {
        this(mediatedVia, sdkType, locationManager, disableLocationCollection, isOMSdkShouldBeEnabled, new HashMap<>());
    }

    public TBLSDKDetailsAdditionalData(String mediatedVia, String sdkType, LocationManager locationManager, boolean disableLocationCollection, Boolean isOMSdkShouldBeEnabled,
                                       Map<String, String> additionalDataMap) {
        mMediatedVia = mediatedVia;
        mSdkType = sdkType;
        mLocationManager = locationManager;
        mDisableLocationCollection = disableLocationCollection;
        mIsOmSdkShouldBeEnabled = isOMSdkShouldBeEnabled;
        // The map is read only here and not kept, so later changes to it do not affect this
        // object.
        mPluginAdditionalData = extractPluginAdditionalData(additionalDataMap);
    }


    public String getMediatedVia() {
        return mMediatedVia;
    }

    public String getSdkType() {
        return mSdkType;
    }

    public boolean getDisableLocationCollection() {
        return mDisableLocationCollection;
    }

    public Boolean getIsOmSdkShouldBeEnabled() {
        return mIsOmSdkShouldBeEnabled;
    }

    public LocationManager getLocationManager() {
        return mLocationManager;
    }

    public JSONObject getPluginAdditionalData() {
        // Returns the stored JSONObject itself, so changes made through the result are seen by
        // every later caller.
        return mPluginAdditionalData;
    }

    public JSONObject extractPluginAdditionalData(Map<String, String> additionalDataMap) {
        JSONObject jsonObject = new JSONObject();

        // A null map yields an empty object, never null.
        if (additionalDataMap == null) {
            return jsonObject;
        }

        for (String key : additionalDataMap.keySet()) {
            // HashMap allows one null key, which is skipped before startsWith would throw on it.
            if (key == null) {
                continue;
            }
            if (key.startsWith(PLUGIN_ADDITIONAL_DATA_PREFIX)) {
                String keyWithoutPrefix = key.substring(PLUGIN_ADDITIONAL_DATA_PREFIX.length());
                try {
                    // A null value makes JSONObject.put remove the key rather than store it, so
                    // such entries are left out of the result.
                    jsonObject.put(keyWithoutPrefix, additionalDataMap.get(key));
                } catch (Exception e) {
                    // A failing entry is logged and skipped, and the rest of the map is still
                    // processed.
                    TBLLogger.e(TAG, e.getMessage(), e);
                }
            }
        }

        return jsonObject;
    }
}
