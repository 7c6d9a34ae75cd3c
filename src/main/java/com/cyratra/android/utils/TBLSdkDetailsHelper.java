/*
 * Gathers facts about the app, device, screen, languages, network and location into one JSON
 * object, and also provides two helpers that inspect a view's ancestors. All createSdkDetailsJSON
 * overloads funnel into the one that takes TBLSDKDetailsAdditionalData. That method calls the
 * private getters one by one, each inside its own try block, and nests the result under "sdkd",
 * optionally adding an "omsdk" flag at the root. createSdkDetailsMap, createSdkJsonString and
 * getBridgeInfo reshape that same object. Two static fields carry state between calls: the
 * application name is cached after its first lookup, and a SIM country code set through
 * forceSimCountryCode overrides the telephony value read by getSimCountryIso.
 */
package com.cyratra.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.monitor.TBLSimCodeChange;
import com.cyratra.lightnetwork.utils.PermissionUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GSM;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IDEN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN;

@Keep
public class TBLSdkDetailsHelper {

    /**
     * Assigned only in getApplicationName and never reset, so the label resolved through the first
     * caller's context is returned for the rest of the process.
     */
    private static String sApplicationName;
    /**
     * Written only by forceSimCountryCode after its password check. While it is non-empty and not
     * "undefined", it takes precedence over the telephony SIM country in getSimCountryIso; storing
     * null makes the telephony value apply again.
     */
    private static String sForcedSimCountryCode;
    private static final String TAG = TBLSdkDetailsHelper.class.getSimpleName();
    static final String ANDROID = "Android";
    /**
     * Labels written under "net". NT_WIFI is also the label for every case that getNetworkClass
     * does not classify as 2g, 3g or 4g.
     */
    static final String NT_WIFI = "wifi";
    static final String NT_2G = "2g";
    static final String NT_3G = "3g";
    static final String NT_4G = "4g";

    // JSON keys of additional data.
    static final String ROOT_KEY = "additional_data";
    static final String OMSDK = "omsdk";
    static final String APP_NAME = "app";
    static final String APP_VERSION = "appv";
    static final String OS = "os";
    static final String OS_VERSION = "osv";
    static final String SDK_DATA = "sdkd";
    static final String IS_ANDROIDX = "androidx";
    static final String SDK_TYPE = "sdkt";
    public static final String SDK_VERSION = "sdkv";
    static final String DEVICE_MODEL = "model";
    static final String LOCATION = "loc";

    /**
     * Has the same text, "lng", as LANGUAGES_ROOT. LON is written inside the "loc" object while
     * LANGUAGES_ROOT sits directly in "sdkd", so the two keys never meet in the same object.
     */
    static final String LON = "lng";
    static final String LAT = "lat";
    static final String MAIN_LANGUAGE = "main";
    static final String LOCALE_LANGUAGE = "locale";
    static final String DISPLAY_LANGUAGE = "dsplng";
    static final String NETWORK_LANGUAGE = "netw";
    static final String KEYBOARD_LANGUAGES = "kbd";
    static final String SIM_LANGUAGE = "sim";
    static final String LANGUAGES_ROOT = "lng";

    static final String NETWORK_TYPE = "net";
    public static final String APP_ID = "appid";
    static final String TOTAL_MEMORY = "mem";
    static final String SCREEN_SIZE = "scr";
    static final String WIDTH = "wd";
    static final String HEIGHT = "ht";
    static final String MEDIATED_VIA = "mdtd";

    /**
     * Labels for the sdkType argument. Whatever sdkType string reaches createSdkDetailsJSON is
     * copied verbatim into "sdkt", and getBridgeInfo returns it as "SDKType".
     */
    public static final String SDK_TYPE_JS = "Taboola Android SDK - JS";
    public static final String SDK_TYPE_WIDGET = "Taboola Android SDK";
    public static final String SDK_TYPE_API = "Taboola Android SDK - API";

    /**
     * Returned by getSimCountryIso when the context is null. A forced SIM code equal to this text,
     * compared without regard to case, counts as no override.
     */
    public static final String UNDEFINED = "undefined";
    private TBLSdkDetailsHelper() {
        // private constructor
    }

    /**
     * Returns the installed package's versionName, or "" if the package lookup throws. The result
     * can still be null when the package declares no version name.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        return versionName;
    }

    /**
     * A label resource id of 0 means the manifest label is a literal, so nonLocalizedLabel is
     * used; otherwise the string resource is resolved through the given context.
     */
    public static String getApplicationName(Context context) {
        if (sApplicationName == null) {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int stringID = applicationInfo.labelRes;
            sApplicationName = stringID == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringID);
        }
        return sApplicationName;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model already starts with it: "abc" with "abc
        // Z9" gives "Abc Z9", and "abc" with "Z9" also gives "Abc Z9". The test is case-sensitive,
        // so "ABC" with "abc Z9" gives "ABC abc Z9".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Nullable
    private static Display getDisplay(Context context) {
        Display display;
        if (context == null) {
            return null;
        }
        // Before Android R, the WindowManager default display is used. From R on,
        // Context.getDisplay throws for a context that is not tied to a display, such as the
        // application context, and that exception becomes a null result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return null;
            } else {
                display = windowManager.getDefaultDisplay();
            }
        } else {
            try {
                display = context.getDisplay();
            } catch (Exception ignored) {
                return null;
            }
        }
        return display;
    }

    public static int getDisplayHeight(Context context) {
        Pair<Integer, Integer> size = getDisplaySize(context);
        // Every call measures afresh, so createSdkDetailsJSON, which asks for width and height
        // separately, computes the size twice.
        return size.second == null ? 0 : size.second;
    }

    private static Pair<Integer, Integer> getDisplaySize(Context context) {
        Pair<Integer, Integer> size;
        Display display = getDisplay(context);
        Point point;
        int displayWidth;
        int displayHeight;

        // Without a Display, the metrics of the system Resources are used instead of the caller's
        // context, and any failure there reports 0 x 0.
        if (display == null) {
            try {
                Resources resources = Resources.getSystem();
                DisplayMetrics dm = resources.getDisplayMetrics();
                displayWidth = dm.widthPixels;
                displayHeight = dm.heightPixels;
            } catch (Exception e) {
                displayWidth = 0;
                displayHeight = 0;
            }
            size = new Pair<>(displayWidth, displayHeight);

        } else {
            // On R and later the Display object itself is not measured. The current window bounds
            // are used, minus the navigation-bar and display-cutout insets, counted even while
            // those are hidden. For example, bounds of 1080 x 2400 with a 126-pixel bottom inset
            // and zero elsewhere give 1080 x 2274. Any exception gives 0 x 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                    Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                            WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                    int insetsWidth = insets.right + insets.left;
                    int insetsHeight = insets.top + insets.bottom;
                    Rect bounds = windowMetrics.getBounds();

                    point = new Point(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
                } catch (Exception e) {
                    point = new Point(0, 0);
                }
            } else {
                point = new Point();
                // Before R, Display.getSize fills the point in place with the width in x and the
                // height in y.
                display.getSize(point);
            }
            size = new Pair<>(point.x, point.y);
        }

        return size;
    }

    public static int getDisplayWidth(Context context) {
        Pair<Integer, Integer> size = getDisplaySize(context);
        return size.first == null ? 0 : size.first;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    private static String getMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            TBLLogger.e(TAG, "Activity manager is null");
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // MemoryInfo.totalMem is in bytes, so integer division by 1024 yields kilobytes as text:
        // 4294967296 bytes becomes "4194304". The null return for a missing ActivityManager makes
        // JSONObject.put remove the "mem" key instead of storing a null.
        return Long.toString(memoryInfo.totalMem / 1024);
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // Gives the name of the network operator the phone is registered with, or "" when
            // there is no TelephonyManager.
            return manager.getNetworkOperatorName();
        }
        return "";
    }

    public static String getDefaultBrowser(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Asks which activity would open a bare https URL. MATCH_DEFAULT_ONLY limits the
            // search to activities that accept the default category. The label of the resolved
            // activity is returned, and "" is returned on a null manager, no match or any
            // exception.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"));
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return "";
            }

            ResolveInfo resolveInfo = packageManager.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);

            if (resolveInfo == null) {
                return "";
            }
            return resolveInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    private static String getNetworkClass(Context context) {
        int networkType;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // Without a TelephonyManager no cellular type can be read, so the result is labelled
            // wifi.
            return NT_WIFI;
        }
        // Without READ_PHONE_STATE the type is set to unknown, which no case below lists, so the
        // result becomes "wifi". The @SuppressLint only silences lint, because this branch checks
        // the permission at run time.
        if (PermissionUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            networkType = telephonyManager.getDataNetworkType();
        }else{
            networkType = NETWORK_TYPE_UNKNOWN;
        }
        switch(networkType)
        {
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_IDEN:
            case NETWORK_TYPE_GSM:
                return NT_2G;

            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_TD_SCDMA:
            case NETWORK_TYPE_IWLAN:
                return NT_3G;

            case NETWORK_TYPE_LTE:
                return NT_4G;
        }
        // Reached for NETWORK_TYPE_UNKNOWN and for any type not listed in the switch; all of these
        // are reported as "wifi".
        return NT_WIFI;
    }

    @NonNull
    public static String getSimCountryIso(@NonNull Context context) {
        if (context == null) {
            TBLLogger.e(TAG, "getSimCountryIso | Context == null");
            return UNDEFINED;
        }
        String simCode;
        // A forced "fr" returns "fr" without touching telephony. A forced "", null or "UNDEFINED"
        // falls through to the TelephonyManager lookup.
        if (!TextUtils.isEmpty(sForcedSimCountryCode) && !UNDEFINED.equalsIgnoreCase(sForcedSimCountryCode))
            simCode = sForcedSimCountryCode;
        else {
            simCode = getSimCodeFromTelephonyManager(context);
        }
        return simCode;
    }

    @NonNull
    private static String getSimCodeFromTelephonyManager(@NonNull Context context) {
        String simCode;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            simCode = tm.getSimCountryIso();
        } else {
            simCode = null;
            TBLLogger.e(TAG, "can't get access to TelephonyManager");
        }
        // Saving simCode to shared preferences , or try to get the saved value if code is invalid
        if (TextUtils.isEmpty(simCode)) {
            simCode = TBLSharedPrefUtil.getCachedSimCode(context);
            TBLLogger.e(TAG, "getSimCodeFromTelephonyManager failed, fallback to " + simCode);
        } else {
            TBLSharedPrefUtil.saveSimCodeToSharedPreferences(context, simCode);
        }
        return simCode;
    }

    private static String capitalize(String originalString) {
        if (originalString == null || originalString.length() == 0) {
            return "";
        }
        char firstLetter = originalString.charAt(0);
        // Only the first character changes: "abc def" becomes "Abc def", text that already starts
        // in upper case is returned as is, and null or "" gives "".
        if (Character.isUpperCase(firstLetter)) {
            return originalString;
        } else {
            return Character.toUpperCase(firstLetter) + originalString.substring(1);
        }
    }

    @Nullable
    public static PackageInfo getPackageInfo(Context context) {
        // Catches Throwable, so any failure, errors included, is logged at debug level and turns
        // into null. createSdkDetailsJSON then logs the failure and leaves out "appv" and "appid".
        try {
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Throwable e) {
            TBLLogger.d(TAG, "Unable to get package name" + e.getLocalizedMessage());
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    private static void addLocation(JSONObject sdkDetails, LocationManager locationManager) {
        try {
            if (locationManager != null) {
                // Try to get the coordinates from last known accurate location
                List<String> providers = locationManager.getProviders(true);
                Location bestLocation = null;
                if (providers != null) {
                    for (String provider : providers) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            boolean shouldUpdate = (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy());
                            if (shouldUpdate) {
                                bestLocation = location;
                            }
                        }
                    }
                }
                if (bestLocation != null) {
                    double lat = bestLocation.getLatitude();
                    double lon = bestLocation.getLongitude();
                    JSONObject location = new JSONObject();
                    // Latitude and longitude go through TBLNumberUtils.formatDouble with a
                    // precision of 2 and are stored as "lat" and "lng" inside a "loc" object.
                    location.put(LAT, TBLNumberUtils.formatDouble(lat, 2));
                    location.put(LON, TBLNumberUtils.formatDouble(lon, 2));
                    sdkDetails.put(LOCATION, location);
                    TBLLogger.d(TAG, "location is available");
                } else {
                    TBLLogger.d(TAG, "location is not available");
                }
            } else {
                // This branch is reached only when the LocationManager is null. A real permission
                // denial shows up as an exception from getLastKnownLocation; the catch below logs
                // it, and no "loc" key is added.
                TBLLogger.d(TAG, "location permission is not granted");
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
        }
    }

    public static JSONObject createSdkDetailsJSON(Context context, @Nullable String mediatedVia, String sdkType) {
        // This overload always collects location and passes no OM SDK flag, so the root holds only
        // "sdkd". The LocationManager comes from the application context.
        TBLSDKDetailsAdditionalData sdkDetailsAdditionalData = new TBLSDKDetailsAdditionalData(
                mediatedVia,
                sdkType,
                (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE),
                false,
                null
        );
        return createSdkDetailsJSON(context, sdkDetailsAdditionalData);
    }

    /**
     * Returns true as soon as any one of the names loads, and false only when all fail. Throwable
     * is caught because a missing class can surface either as an exception or as a linkage error.
     */
    private static boolean isClassExist(@NonNull String... classNames) {
        for (String className : classNames) {
            try {
                Class.forName(className);
                return true;
            } catch (Throwable ignored) {
                // intentional
            }
        }
        return false;
    }

    private static boolean isPublisherAppUsesAndroidx() {
        // The presence of either the appcompat activity class or the androidx core R class counts
        // as androidx being in the host app.
        return isClassExist("androidx.appcompat.app.AppCompatActivity", "androidx.core.R");
    }

    private static void printFailedToGetAdditionalDataLog(String additionalDataField, String sdkType, Exception e) {
        TBLLogger.e(TAG, String.format("failed to get [%s], sdkType = [%s], %s, %s", additionalDataField, sdkType, e.toString(), e));
    }

    /**
     * Every field is gathered in its own try block, so one failure drops only that key and logs it
     * with the sdkType. Plugin keys are copied after the SDK's own keys, so a plugin key with the
     * same name, such as "net", replaces the computed value.
     */
    public static JSONObject createSdkDetailsJSON(Context context, TBLSDKDetailsAdditionalData sdkDetailsAdditionalData) {
        JSONObject jsonObjectSdkDataRoot = new JSONObject();
        JSONObject sdkDetailsJsonObject = new JSONObject();
        String sdkType = sdkDetailsAdditionalData.getSdkType();
        String mediatedVia = sdkDetailsAdditionalData.getMediatedVia();
        try {
            PackageInfo packageInfo = getPackageInfo(context);
            if (packageInfo != null) {
                sdkDetailsJsonObject.put(APP_VERSION, packageInfo.versionName);
                sdkDetailsJsonObject.put(APP_ID, packageInfo.packageName);
            } else {
                TBLLogger.e(TAG, String.format("failed to get [%s], sdkType = [%s]", "packageInfo", sdkType));
            }

        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("packageInfo", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(SDK_TYPE, sdkType);
            sdkDetailsJsonObject.put(OS, ANDROID);
            sdkDetailsJsonObject.put(OS_VERSION, Build.VERSION.RELEASE);
            sdkDetailsJsonObject.put(SDK_VERSION, "3.8.17");
            if (mediatedVia != null) {
                sdkDetailsJsonObject.put(MEDIATED_VIA, mediatedVia);
            }
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("static data", sdkType, e);
        }

        try {
            // htmlEncode escapes characters such as <, >, & and quotes, so an app named "A & B" is
            // stored as "A &amp; B"; the device model is treated the same way.
            sdkDetailsJsonObject.put(APP_NAME, TextUtils.htmlEncode(getApplicationName(context)));
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("application name", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(DEVICE_MODEL, TextUtils.htmlEncode(getDeviceName()));
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("device name", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(LANGUAGES_ROOT, getLanguagesJson(context));
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("language root", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(IS_ANDROIDX, isPublisherAppUsesAndroidx());
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("is androidx", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(NETWORK_TYPE, getNetworkClass(context));
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("network type", sdkType, e);
        }

        try {
            sdkDetailsJsonObject.put(TOTAL_MEMORY, getMemory(context));
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("memory", sdkType, e);
        }

        try {
            JSONObject screenSize = new JSONObject();
            int width = getDisplayWidth(context);
            int height = getDisplayHeight(context);
            screenSize.put(WIDTH, width);
            screenSize.put(HEIGHT, height);
            sdkDetailsJsonObject.put(SCREEN_SIZE, screenSize);
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("screen size", sdkType, e);
        }

        // When collection is disabled, addLocation is not called at all. Otherwise the holder's
        // LocationManager may be null, and addLocation only logs that case.
        if (!sdkDetailsAdditionalData.getDisableLocationCollection()) {
            addLocation(sdkDetailsJsonObject, sdkDetailsAdditionalData.getLocationManager());
        }

        JSONObject pluginAdditionalData = sdkDetailsAdditionalData.getPluginAdditionalData();
        if (pluginAdditionalData.length() > 0) { // add the additional data if there is anything
            Iterator<String> keys = pluginAdditionalData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    sdkDetailsJsonObject.put(key, pluginAdditionalData.get(key));
                } catch (Exception e) {
                    TBLLogger.e(TAG, String.format("Failed to insert plugin additional data key: %s with the following error: %s", key, e.getMessage()), e);
                }
            }
        }

        try {
            jsonObjectSdkDataRoot.put(SDK_DATA, sdkDetailsJsonObject);
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("setting sdk data", sdkType, e);
        }

        try {
            if (sdkDetailsAdditionalData.getIsOmSdkShouldBeEnabled() != null) {
                // The Boolean wrapper acts as three states: null leaves "omsdk" out, and otherwise
                // its primitive value is written at the root beside "sdkd", not inside it.
                jsonObjectSdkDataRoot.put(OMSDK, sdkDetailsAdditionalData.getIsOmSdkShouldBeEnabled().booleanValue());
            }
        } catch (Exception e) {
            printFailedToGetAdditionalDataLog("setting enable omsdk", sdkType, e);
        }

        try {
            // toString(2) builds an indented copy of the whole object on every call just for the
            // debug log; a failure there is only logged and the object is still returned.
            TBLLogger.d(TAG, "createSdkDetailsJSON() finished with " + jsonObjectSdkDataRoot.toString(2));
        } catch (Exception e) {
            TBLLogger.e(TAG, e.toString());
        }
        return jsonObjectSdkDataRoot;
    }

    public static JSONObject createSdkDetailsJSON(Context context, @Nullable String mediatedVia, String string, boolean disableLocationCollection, Boolean isOmSdkShouldBeEnabled) {
        // The parameter named string is the sdkType. Passing null for isOmSdkShouldBeEnabled omits
        // "omsdk".
        TBLSDKDetailsAdditionalData sdkDetailsAdditionalData = new TBLSDKDetailsAdditionalData(
                mediatedVia,
                string,
                (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE),
                disableLocationCollection,
                isOmSdkShouldBeEnabled
        );
        return createSdkDetailsJSON(context, sdkDetailsAdditionalData);
    }

    public static HashMap<String, String> createSdkDetailsMap(Context context, @Nullable String mediatedVia, String string) {
        HashMap<String, String> parameters = new HashMap<>();
        // The whole details object is serialised as one string value under "additional_data";
        // location is collected and "omsdk" is never present.
        parameters.put(ROOT_KEY, createSdkDetailsJSON(context, mediatedVia, string).toString());
        return parameters;
    }

    public static String createSdkJsonString(Context context, @Nullable String mediatedVia, String string, boolean disableLocationCollection) {
        // Lets the caller turn off location collection, and returns the serialised object with no
        // "omsdk" key.
        return createSdkDetailsJSON(context, mediatedVia, string, disableLocationCollection, null).toString();
    }

    public static JSONObject getBridgeInfo(Context context, @Nullable String mediatedVia, String string) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Builds the full details object, then keeps a subset under new key names.
            // JSONObject.get throws when a key is absent, and the catch returns whatever had been
            // put so far: if the package info failed, the "BundleName" lookup throws after
            // "deviceId" and "AppName" are set, so only those two come back.
            JSONObject sdkDetails = (JSONObject) createSdkDetailsJSON(context, mediatedVia, string)
                    .get(SDK_DATA);
            TBLAdvertisingIdInfo advertisingIdInfo = Taboola.getTaboolaImpl().getAdvertisingIdInfo();
            // The device id stays "" when no advertising-id info is available.
            String advertisingId = "";
            if (advertisingIdInfo != null) {
                advertisingId = advertisingIdInfo.getAdvertisingId();
            }

            jsonObject.put("deviceId", advertisingId);
            jsonObject.put("AppName", sdkDetails.get(APP_NAME));
            jsonObject.put("BundleName", sdkDetails.get(APP_ID));
            jsonObject.put("SDKVersion", sdkDetails.get(SDK_VERSION));
            jsonObject.put("OSVersion", sdkDetails.get(OS_VERSION));
            jsonObject.put(DEVICE_MODEL, sdkDetails.get(DEVICE_MODEL));
            jsonObject.put("SDKType", sdkDetails.get(SDK_TYPE));
        } catch (Exception e) {
            TBLLogger.e(TAG, "getBridgeInfo" + e.getMessage());
        }
        return jsonObject;
    }

    private static JSONObject getLanguagesJson(Context context) throws JSONException {
        JSONObject languagesJson = new JSONObject();

        // getISO3Language gives the three-letter code of the system configuration's language, for
        // example "eng" for English.
        String mainLangCountryIso = Resources.getSystem().getConfiguration().locale.getISO3Language();
        languagesJson.put(MAIN_LANGUAGE, mainLangCountryIso);


        // Locale.getDefault is the process default, which can differ from the system configuration
        // read above. The Locale object itself is stored under "locale", and getDisplayLanguage
        // names its language in that same locale, for example "English".
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            languagesJson.put(LOCALE_LANGUAGE, currentLocale);
            languagesJson.put(DISPLAY_LANGUAGE, currentLocale.getDisplayLanguage());
        }

        // Uses getSimCountryIso, so a forced SIM code appears here too. "netw" is the country of
        // the network the phone is registered on, which can differ from the SIM's country.
        String simOperator = TBLSdkDetailsHelper.getSimCountryIso(context);
        languagesJson.put(SIM_LANGUAGE, simOperator);

        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String networkCountryIso = tm.getNetworkCountryIso();
            languagesJson.put(NETWORK_LANGUAGE, networkCountryIso);
        }

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getEnabledInputMethodList();
            JSONArray list = new JSONArray();
            for (InputMethodInfo inputMethod : inputMethodInfoList) {
                // Passing true includes implicitly enabled subtypes. Only subtypes whose mode is
                // "keyboard" contribute their locale string. They are collected across every
                // enabled input method, so two keyboards with the same locale add it twice, and an
                // empty array is written when nothing matches.
                List<InputMethodSubtype> subList = inputMethodManager.getEnabledInputMethodSubtypeList(inputMethod, true);
                for (InputMethodSubtype subtype : subList) {
                    if (subtype.getMode().equals("keyboard")) {
                        list.put(subtype.getLocale());
                    }
                }
            }

            languagesJson.put(KEYBOARD_LANGUAGES, list);
        }

        return languagesJson;
    }

    public static boolean forceSimCountryCode(String simCode, String password) {
        // The password is hashed with TBLSecurityUtils.getSHA256 and compared, ignoring case, with
        // a fixed hex digest. On a match the given code is stored, null included, and true is
        // returned; otherwise the failure is logged and the current override is kept.
        String hashedPassword = TBLSecurityUtils.getSHA256(password);
        if (hashedPassword.toLowerCase().equalsIgnoreCase("376a188105caaa4c302aab507a5f21478ceb1b1758bad13551975121084e6742")) {
            sForcedSimCountryCode = simCode;
            return true;
        }
        TBLLogger.e(TAG, "forceSimCountryCode wrong password.");
        return false;
    }

    public static void verifyIfNeededToChangeSimCode(@Nullable TBLSimCodeChange simCodeChange) {
        String simCode = null;
        String password = null;
        if (simCodeChange != null) {
            simCode = simCodeChange.getSimCode();
            password = simCodeChange.getPassword();
        }
        // With a null simCodeChange both arguments are null. The boolean result is ignored.
        forceSimCountryCode(simCode, password);
    }

    public static boolean shouldRemoveFocus(View view) {
        System.currentTimeMillis();
        // Walks every ancestor up to the root and returns true at the first one that matches any
        // of the listed scrolling or pager type names through TBLInstanceOfUtils. A
        // NoClassDefFoundError at one level is logged, and the walk continues with the next
        // parent.
        ViewParent currentParent = view.getParent();
        while (currentParent != null) {
            try {
                if (TBLInstanceOfUtils.instanceOf(
                        currentParent,
                        "androidx.core.view.ScrollingView",
                        "androidx.viewpager.widget.ViewPager",
                        "androidx.viewpager2.widget.ViewPager2",
                        "android.support.v4.view.ScrollingView",
                        "android.support.v4.view.ViewPager")) {
                    TBLLogger.i(TAG, "shouldRemoveFocus | View is recognized as ScrollingView or ViewPager view.");
                    return true;
                }
            } catch (NoClassDefFoundError throwable) {
                TBLLogger.i(TAG, "shouldRemoveFocus | Info: " + throwable.getLocalizedMessage());
            }
            currentParent = currentParent.getParent();
        }
        return false;
    }

    public static View getParentScrollView(View view) {
        System.currentTimeMillis();
        ViewParent currentParent = view.getParent();
        while (currentParent != null) {
            // The nearest qualifying ancestor wins. Framework ScrollView and ListView are checked
            // directly; the scrolling-view types and the Compose host view are checked by class
            // name. The match is returned cast to View, and null is returned when no ancestor
            // qualifies.
            if (currentParent instanceof ScrollView || currentParent instanceof ListView) {
                TBLLogger.d(TAG, currentParent.getClass().getSimpleName() + " is recognized as scrolling.");
                return (View) currentParent;
            }
            try {
                if (TBLInstanceOfUtils.instanceOf(
                        currentParent,
                        "androidx.core.view.ScrollingView",
                        "android.support.v4.view.ScrollingView",
                        "androidx.compose.ui.platform.AndroidComposeView")) {
                    TBLLogger.i(TAG, "getParentScrollView | View is recognized as ScrollingView.");
                    return (View) currentParent;
                }
            } catch (NoClassDefFoundError throwable) {
                TBLLogger.i(TAG, "getParentScrollView | Info: view parent is not recognized as ScrollingView type. | e = " + throwable.getLocalizedMessage());
            }
            currentParent = currentParent.getParent();
        }
        return null;
    }
}
