// Stand-in for the velnodex SDK logger (not served by Maven Central): debug lines gated by DEBUG_FLAGS.
package com.velnodex.util;

import android.util.Log;

public final class YoLog {
    /** Bit mask of the debug categories that d() prints. */
    public static int DEBUG_FLAGS = 0;

    public static void d(int flag, String tag, String msg) {
        if ((DEBUG_FLAGS & flag) > 0) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
