/*
 * Each method forwards its tag, message and any Throwable unchanged to the android.util.Log method
 * of the same level, with two overloads for each of the five levels from verbose to error.
 */
package com.brarelia.newsappcommon.instrumentation;

import android.util.Log;

/**
 * Logging helpers over android.util.Log, with an optional Throwable.
 */
public final class NBCLog {

    /**
     * Private, so the class is used only through its static methods.
     */
    private NBCLog() {
    }

    public static void v(String tag, String msg) { Log.v(tag, msg); }

    public static void v(String tag, String msg, Throwable t) { Log.v(tag, msg, t); }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void d(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void i(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }

    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
