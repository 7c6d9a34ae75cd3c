/*
 * Keeps small pieces of SDK state (event queue, cached ids and sizes, per-publisher API sessions,
 * configuration, crash and ANR reports, counters) in one private SharedPreferences file reached
 * through the application context. Each public getter or setter pairs a fixed key constant with
 * one of the private typed helpers. Those helpers return the caller's default, or skip the write,
 * when the context is null. Writes through the helpers use apply(), so they return before the data
 * reaches disk, while crash data is written with commit() instead. A separate set of readers goes
 * to the default SharedPreferences store and logs and swallows any exception.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.cyratra.android.global_components.blison.Blison;

import java.util.HashMap;

public class TBLSharedPrefUtil {

    private static final String TAG = TBLSharedPrefUtil.class.getSimpleName();

    /**
     * Name of the file that every key in this class lives in; changing it leaves previously stored
     * values behind in the old file.
     */
    private static final String SHARED_PREFS_KEY = "com.cyratra.android.SHARED_PREFERENCES_KEY";

    private static final String SPREFS_KEY_EVENT_QUEUE_PERSISTANCE = "com.cyratra.android.event_queue_persistance";

    private static final String ADVERTISING_ID_SHARED_PREFS_KEY = "com.cyratra.android.ADVERTISING_ID_SHARED_PREFERENCES_KEY";

    private static final String MAX_WIDGET_SIZE_SHARED_PREFS_KEY = "com.cyratra.android.MAX_WIDGET_SIZE_SHARED_PREFS_KEY";

    private static final String API_SESSION_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_SHARED_PREFS_KEY";

    private static final String API_SESSION_TIMESTAMP_SHARED_PREFS_KEY = "com.cyratra.android.API_SESSION_TIMESTAMP_SHARED_PREFS_KEY";

    private static final String ISO_CODE = "com.cyratra.android.ISO_CODE";

    private static final String LIMITED_AD_TRACKING_SHARED_PREFS_KEY = "com.cyratra.android.LIMITED_TRACKING_SHARED_PREFERENCES_KEY";

    private static final String SDK_CONFIG = "com.cyratra.android.CONFIGURATION_SHARED_PREFS_KEY";

    private static final String SDK_CONFIG_PUBLISHER_ID = "com.cyratra.android.CONFIGURATION_PUBLISHER_SHARED_PREFS_KEY";

    private static final String SDK_CONFIG_UNIQUE_ID = "com.cyratra.android.CONFIGURATION_UNIQUE_ID";

    private static final String STORIES_TOOL_TIP_NUMBER_OF_APPEARANCE = "com.cyratra.android.STORIES_TOOL_TIP_NUMBER_OF_APPEARANCE";

    /**
     * Built from the class's simple name, so this key and the trace key change if the class is
     * renamed, and values written under the old name are then no longer found.
     */
    private static final String LAST_CRASH_MSG = TBLSharedPrefUtil.class.getSimpleName() + ".last_crash_detected_msg";

    private static final String LAST_CRASH_TRACE = TBLSharedPrefUtil.class.getSimpleName() + ".last_crash_detected_trace";

    private static final String ANR_REPORT_KEY = "anrReport";


    /**
     * One hour: 1,000 ms × 60 × 60 = 3,600,000 ms.
     */
    private static final long SESSION_EXPIRATION_PERIOD_MS = 1_000 * 60 * 60;

    public static void saveEventsQueue(Context context, String eventQueue) {
        putString(context, SPREFS_KEY_EVENT_QUEUE_PERSISTANCE, eventQueue);
    }

    public static String loadEventsQueue(Context context) {
        // Returns null when nothing has been saved or the context is null.
        return getString(context, SPREFS_KEY_EVENT_QUEUE_PERSISTANCE, null);
    }

    public static String getCachedAdvertisingId(Context context) {
        String advertisingId = getString(context, ADVERTISING_ID_SHARED_PREFS_KEY, null);
        TBLLogger.d(TAG, "getCachedAdvertisingId :: id = " + advertisingId);


        return advertisingId;
    }

    public static void setCachedAdvertisingId(Context context, String advertisingId) {
        putString(context, ADVERTISING_ID_SHARED_PREFS_KEY, advertisingId);
    }

    public static int getCachedMaxWidgetSize(Context context) {
        // 0 means no size has been cached or the context was null.
        int size = getInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, 0);
        TBLLogger.d(TAG, "getCachedMaxWidgetSize :: Size = " + size);
        return size;
    }

    public static void setCachedMaxWidgetSize(Context context, int size) {
        putInt(context, MAX_WIDGET_SIZE_SHARED_PREFS_KEY, size);
    }

    public static String getUserSession(Context context, String publisherId) {

        // Keyed per publisher, so each publisher id keeps its own session; "init" is returned when
        // none was stored.
        String session = getString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), "init");

        long sessionTimestamp = getUserSessionTimestamp(context, publisherId);

        // A session is used only within an hour of its stored timestamp. With a timestamp of
        // 1,000,000 it stays valid until 4,600,000 ms. A missing timestamp reads as 0, so a
        // session saved without setUserSessionTimestamp is in practice always reported as "init".
        if (System.currentTimeMillis() > sessionTimestamp + SESSION_EXPIRATION_PERIOD_MS) {
            session = "init";
        }
        return session;
    }

    /**
     * Leaves the timestamp untouched; setUserSessionTimestamp must also be called with the same
     * publisher id, or getUserSession treats the session as expired.
     */
    public static void setUserSession(Context context, String userSession, String publisherId) {
        putString(context, API_SESSION_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), userSession);
    }

    public static long getUserSessionTimestamp(Context context, String publisherId) {
        return getLong(context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), 0);
    }

    public static void setUserSessionTimestamp(Context context, long timestamp, String publisherId) {
        putLong(context, API_SESSION_TIMESTAMP_SHARED_PREFS_KEY + getPublisherSuffixKey(publisherId), timestamp);
    }

    static String getPublisherSuffixKey(String publisherId) {
        // Appended to the session and timestamp keys; a null publisher id yields "_null", so all
        // null-id calls share one slot.
        return "_" + publisherId;
    }


    static void saveSimCodeToSharedPreferences(Context applicationContext, String simIsoCode) {
        putString(applicationContext, ISO_CODE, simIsoCode);
    }

    static String getCachedSimCode(Context applicationContext) {
        // "undefined" is returned when no code was saved or the context is null.
        return getString(applicationContext, ISO_CODE, "undefined");
    }

    public static void saveConfig(Context applicationContext, String config) {
        putString(applicationContext, SDK_CONFIG, config);
    }

    /**
     * The configuration of a publisher.
     * @return the stored configuration string, or null if none was saved
     */
    public static String getConfig(Context applicationContext) {
        return getString(applicationContext, SDK_CONFIG, null);
    }

    public static void setConfigPublisherName(Context applicationContext, String publisherName) {
        putString(applicationContext, SDK_CONFIG_PUBLISHER_ID, publisherName);
    }

    public static String getConfigPublisherName(Context applicationContext) {
        return getString(applicationContext, SDK_CONFIG_PUBLISHER_ID, null);
    }

    /**
     * Needs a non-null context. Each value is written by its own synchronous commit(), so both are
     * on disk when the method returns, but as two separate edits rather than one.
     */
    public static void setLastCrashDetected(Context context, String crashMsg,String crashTrace) {
        SharedPreferences prefs =  getPreferences(context);
        prefs.edit().putString(LAST_CRASH_MSG, crashMsg).commit();
        prefs.edit().putString(LAST_CRASH_TRACE, crashTrace).commit();
    }

    public static Pair<String, String> getLastCrashDetected(Context context) {
        SharedPreferences prefs =  getPreferences(context);
        // Both parts default to an empty string, so a Pair is returned even when no crash was
        // recorded.
        String msg = prefs.getString(LAST_CRASH_MSG,"");
        String trace = prefs.getString(LAST_CRASH_TRACE,"");
        return new Pair<>(msg, trace);
    }

    public static int getStoriesTooltipNumberOfAppearance(Context context) {
        return getInt(context,  STORIES_TOOL_TIP_NUMBER_OF_APPEARANCE, 0);
    }

    public static void addStoriesTooltipNumberOfAppearance(Context context) {
        // Reads the current count (0 if absent) and stores count + 1, so the first call stores 1.
        int numberOfAppearance = getInt(context,  STORIES_TOOL_TIP_NUMBER_OF_APPEARANCE, 0);
        putInt(context, STORIES_TOOL_TIP_NUMBER_OF_APPEARANCE, numberOfAppearance + 1);
    }

    public static String getConfigUniqueId(Context context) {
        return getString(context,  SDK_CONFIG_UNIQUE_ID, null);
    }

    public static void setConfigUniqueId(Context context, String uniqueId) {
        putString(context,  SDK_CONFIG_UNIQUE_ID, uniqueId);
    }

    public static void setAnrReport(Context context, HashMap<String, String> anrReport) {
        // Serialises the map to JSON text with Blison and stores it under a single key, replacing
        // any report stored before.
        Blison blison = new Blison();
        String reportAsText = blison.toJson(anrReport);
        putString(context, ANR_REPORT_KEY, reportAsText);
    }

    public static HashMap<String, String> getAnrReports(Context context) {
        String reportAsText = getString(context, ANR_REPORT_KEY, null);
        Blison blison = new Blison();
        // Blison parses the stored text back into a HashMap; a null result is replaced by an empty
        // map, so callers never receive null.
        HashMap<String, String> anrReport = (HashMap<String, String>) blison.fromJson(reportAsText, HashMap.class);
        if (anrReport == null) {
            anrReport = new HashMap<>();
        }

        return anrReport;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used so that every caller, whatever Context it passes,
        // reaches the same MODE_PRIVATE file.
        return context.
                getApplicationContext().
                getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // String Methods
    ///////////////////////////////////////////////////////////////////////////

    private static String getString(Context context, String key, String defaultValue) {
        // A null context is not an error here: reads return the given default and the put helpers
        // below silently do nothing.
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        getPreferences(context)
                .edit()
                .putString(key, value)
                .apply();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Int Methods
    ///////////////////////////////////////////////////////////////////////////

    private static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getInt(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        getPreferences(context)
                .edit()
                .putInt(key, value)
                .apply();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Long Methods
    ///////////////////////////////////////////////////////////////////////////

    private static long getLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getLong(key, defaultValue);
    }

    private static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        getPreferences(context)
                .edit()
                .putLong(key, value)
                .apply();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Boolean Methods
    ///////////////////////////////////////////////////////////////////////////

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        getPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }


    ///////////////////////////////////////////////////////////////////////////
    // App Session id
    ///////////////////////////////////////////////////////////////////////////

    private static final String APP_SESSION_ID_KEY = "appSessionId";

    public static void setAppSessionId(Context context, String sessionId) {
        putString(context, APP_SESSION_ID_KEY, sessionId);
    }

    public static String getAppSessionId(Context context) {
        // An empty string means no app session id is stored.
        return getString(context, APP_SESSION_ID_KEY, "");
    }

    /**
     * These readers use the app's default SharedPreferences, not the file from getPreferences, so
     * values written by this class's setters are not visible through them.
     */
    static String getStringFromDefaultSharedPref(Context context, String key, String defaultVal) {
        if (context == null) {
            return defaultVal;
        }

        String value = defaultVal;

        try {
            // Any exception, such as a ClassCastException when the key holds a different type, is
            // logged and the default is returned.
            value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultVal);
        } catch (Exception ex) {
            TBLLogger.e(TAG, ex.getMessage(), ex);
        }

        return value;
    }

    static boolean getBooleanFromDefaultSharedPref(Context context, String key, boolean defaultVal) {
        if (context == null) {
            return defaultVal;
        }

        boolean value = defaultVal;

        try {
            // Same fallback as the string reader: on any exception the default is kept.
            value = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultVal);
        } catch (Exception ex) {
            TBLLogger.e(TAG, ex.getMessage(), ex);
        }

        return value;
    }

    static int getIntFromDefaultSharedPref(Context context, String key, int defaultVal) {
        if (context == null) {
            return defaultVal;
        }

        int value = defaultVal;

        try {
            // Same fallback; an error leaves value at defaultVal.
            value = PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultVal);
        } catch (Exception ex) {
            TBLLogger.e(TAG, ex.getMessage(), ex);
        }

        return value;
    }
}
