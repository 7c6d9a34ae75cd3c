/*
 * Builds strings that describe the device and the app: brand and model, OS release, a user agent
 * and an app version label. getUserAgentWithAppInfo joins the user agent from getUserAgent with
 * the label from getAppVersion, separated by a space, and takes its context from D.I().
 */
package com.brarelia.newsappcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;

public class DeviceInfoUtils {
    public static String getDeviceName() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUserAgent(Context context) {
        String userAgent = "";
        // On API 17 and above the WebView default user agent is read. A failure there is reported
        // as nonfatal and leaves the empty string. Below API 17 the JVM http.agent property is
        // used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                D.I().getCrashManager().reportNonfatal(e, "DeviceInfoUtils:getUserAgent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        return userAgent;
    }

    /**
     * The device's user agent followed by the app name and version.
     */
    public static String getUserAgentWithAppInfo() {
        Context context = D.I().getContext();
        return getUserAgent(context) + " " + getAppVersion(context);
    }

    /**
     * Gives a comprehensive version, with app name included
     * @return for example UMA, version 1.0.0 (3)
     */
    public static String getAppVersion(Context context) {
        // The label starts with the full app name. If the package lookup fails, only the name is
        // returned, e.g. "UMA" rather than "UMA, version 1.0.0 (3)".
        StringBuilder sb = new StringBuilder(D.I().getAppVals().getFullappname());
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append(", version ").append(pInfo.versionName).append(" (").append(pInfo.versionCode).append(")");
        } catch (PackageManager.NameNotFoundException e) {
            NBCLog.w("DEBUG", "", e);
        }
        return sb.toString();
    }

    public static String getBuildInfo() {
        return "commit 2fe05949";
    }
}
