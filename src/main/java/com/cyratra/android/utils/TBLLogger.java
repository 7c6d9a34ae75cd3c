/*
 * Gates logcat output by one static level and mirrors every message, whatever its level, to a
 * monitor manager when one is set. The level and the monitor flag are process-wide static state.
 * Once setSdkMonitorLevelActive has run, every later setLogLevel call is capped at DEBUG, and
 * nothing here clears that flag. Each level method compares the current level to the matching
 * android.util.Log constant, whose values equal the constants declared here.
 */
package com.cyratra.android.utils;

import android.util.Log;

import com.cyratra.android.TBLMonitorManager;

/**
 * Logging helper.
 * The log level defaults to ERROR.
 * <p>
 * <b>Note:</b> While the SDK monitor level is active, the log level is kept at DEBUG or lower,
 * and every message is also forwarded to the monitor manager when one is set.
 */
public class TBLLogger {

    public final static int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    public static final String TABOOLA_TAG = "TaboolaSDK";

    /**
     * Set only by setSdkMonitorLevelActive and never reset; while true, setLogLevel cannot raise
     * the level above DEBUG.
     */
    private static boolean sSdkMonitorLogLevel;

    // set current log level to error as default
    private static int mCurrentLogLevel = ERROR;

    private static TBLMonitorManager sTBLMonitorManager;


    public static void setSdkMonitorLevelActive() {
        sSdkMonitorLogLevel = true;
        // A lower level already set is kept: VERBOSE stays VERBOSE, while the default ERROR drops
        // to DEBUG.
        setLogLevel(Math.min(DEBUG, mCurrentLogLevel));
    }

    public static void setLogLevel(int logLevel) {
        // While the SDK monitor level is active, keep the level at DEBUG or lower so its messages are logged
        if (sSdkMonitorLogLevel) {
            // For example, setLogLevel(ERROR) stores DEBUG here (the min of 3 and 6), while
            // setLogLevel(VERBOSE) stores 2.
            mCurrentLogLevel = Math.min(DEBUG, logLevel);
        } else {
            mCurrentLogLevel = logLevel;
        }
    }

    public static int getLogLevel() {
        return mCurrentLogLevel;
    }

    public static void setSdkMonitorManager(TBLMonitorManager tblMonitorManager) {
        sTBLMonitorManager = tblMonitorManager;
    }

    public static void e(String TAG, String message) {
        // A message prints when the current level is at or below its own level, so at the default
        // ERROR only e calls reach logcat.
        if (mCurrentLogLevel <= android.util.Log.ERROR) {
            Log.e(TAG, message);
        }
        // Forwarding ignores the level, so the manager receives debug and verbose messages even
        // when logcat does not.
        if (sTBLMonitorManager != null) {
            monitorLog("E", TAG, message);
        }
    }

    public static void e(String TAG, String message, Throwable ex) {
        if (mCurrentLogLevel <= android.util.Log.ERROR) {
            // ex must not be null, since its message is read without a check.
            Log.e(TAG, message + ": " + ex.getMessage());
        }
        if (sTBLMonitorManager != null) {
            monitorLog("E", TAG, message + " " + ex.toString());
        }
    }

    public static void w(String TAG, String message) {
        if (mCurrentLogLevel <= android.util.Log.WARN) {
            Log.w(TAG, message);
        }
        if (sTBLMonitorManager != null) {
            monitorLog("W", TAG, message);
        }
    }

    public static void i(String TAG, String message) {
        if (mCurrentLogLevel <= android.util.Log.INFO) {
            Log.i(TAG, message);
        }
        if (sTBLMonitorManager != null) {
            monitorLog("I", TAG, message);
        }
    }

    public static void d(String TAG, String message) {
        if (mCurrentLogLevel <= android.util.Log.DEBUG) {
            Log.d(TAG, message);
        }
        if (sTBLMonitorManager != null) {
            monitorLog("D", TAG, message);
        }
    }

    public static void v(String TAG, String message) {
        if (mCurrentLogLevel <= android.util.Log.VERBOSE) {
            Log.v(TAG, message);
        }
        if (sTBLMonitorManager != null) {
            monitorLog("V", TAG, message);
        }
    }


    private static void monitorLog(String type, String TAG, String message) {
        // Each line reads "<millis> E/Tag: text" with the epoch milliseconds and a one-letter
        // level, ending in a newline.
        sTBLMonitorManager.sendLogMessage(System.currentTimeMillis() + " " + type + "/" + TAG + ": " + message + "\n");
    }
}
