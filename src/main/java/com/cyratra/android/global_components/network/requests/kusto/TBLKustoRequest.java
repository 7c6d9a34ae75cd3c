/*
 * Base for Kusto report requests: getJsonBody builds the fields every report shares (device id,
 * event type, time, app version, id and name, SDK version, device model and OS), and subclasses
 * call it first and add their own keys. Subclasses supply the event type and their log tag through
 * the two abstract methods. App details come from the application context held by
 * TBLTaboolaContextManager and are skipped when it is absent.
 */
package com.cyratra.android.global_components.network.requests.kusto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.TBLTaboolaContextManager;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.utils.TBLJSONUtils;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLSdkDetailsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TBLKustoRequest {

    private static final String TAG = TBLKustoRequest.class.getSimpleName();
    private static final String ANDROID = "Android";
    private static final String TIME = "time";
    private static final String EVENT_TYPE = "event_type";
    private static final String OS = "os_name";
    private static final String OS_VERSION = "os_version";
    /**
     * Z here is the numeric zone offset, e.g. +0200, and the format uses the device's default time
     * zone since no zone is set on it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String SDK_VERSION = "sdk_version";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_MODEL = "model";
    private static final String APP_VERSION = "app_version";
    private static final String APP_NAME = "app";
    private static final String APP_ID = "appid";

    public JSONObject getJsonBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
        // With no advertising info the device id is null and goes through getJsonNullIfNeeded.
        String deviceID = advertisingIdInfo != null ? advertisingIdInfo.getAdvertisingId() : null;

        jsonObject.put(DEVICE_ID, TBLJSONUtils.getJsonNullIfNeeded(deviceID));
        jsonObject.put(EVENT_TYPE, getEventType());
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        jsonObject.put(TIME, sdf.format(new Date(System.currentTimeMillis())));
        Context appContext = TBLTaboolaContextManager.getInstance().getApplicationContext();
        // Without an app context, app version, app id and app name are all left out; each omission
        // is logged separately.
        if (appContext == null) {
            TBLLogger.d(TAG, "Could not add PackageInfo to request, app context is null.");
        } else {
            PackageInfo packageInfo = TBLSdkDetailsHelper.getPackageInfo(appContext);
            if (packageInfo != null) {
                jsonObject.put(APP_VERSION, TBLJSONUtils.getJsonNullIfNeeded(packageInfo.versionName));
                jsonObject.put(APP_ID, TBLJSONUtils.getJsonNullIfNeeded(packageInfo.packageName));
            }
        }
        jsonObject.put(SDK_VERSION, "3.8.17");
        if (appContext == null) {
            TBLLogger.d(TAG, "Could not add Application name to request, app context is null.");
        } else {
            // htmlEncode escapes characters such as < and & in the app name and, below, in the
            // device name.
            jsonObject.put(APP_NAME, TextUtils.htmlEncode(TBLSdkDetailsHelper.getApplicationName(appContext)));
        }
        jsonObject.put(DEVICE_MODEL, TextUtils.htmlEncode(TBLSdkDetailsHelper.getDeviceName()));
        jsonObject.put(OS, ANDROID);
        jsonObject.put(OS_VERSION, Build.VERSION.RELEASE);

        return jsonObject;
    }

    abstract String getEventType();

    abstract String getTag();

}
