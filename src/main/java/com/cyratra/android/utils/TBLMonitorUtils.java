/*
 * Helpers used around the SDK monitor: detecting whether the monitor app package is installed, and
 * converting layout sizes and measure-spec modes to and from readable strings. sizeToString and
 * stringToSize are inverses for the two special layout values and for plain integers.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for the SDK monitor.
 */
public class TBLMonitorUtils {

    private static final String TAG = TBLMonitorUtils.class.getSimpleName();

    private static final String SDK_MONITOR_PACKAGE = "com.cyratra.taboolasdkmonitor";
    private static final String MEASURE_SPEC_AT_MOST = "MeasureSpec.AT_MOST";
    private static final String MEASURE_SPEC_EXACTLY = "MeasureSpec.EXACTLY";
    private static final String MEASURE_SPEC_UNSPECIFIED = "MEASURE_SPEC_UNSPECIFIED";

    /**
     * Indicates if the SDK Monitor app is installed on the device
     *
     * @param context - SDK context
     * @return flag if SDK monitor is installed
     */
    public static boolean isSdkMonitorInstalled(Context context) {
        if (context == null) {
            TBLLogger.e(TAG, "Monitor cannot work with null context");
            return false;
        }
        // getPackageInfo throws when the package is absent, so reaching the return true means it
        // is installed; any exception yields false.
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(SDK_MONITOR_PACKAGE, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    public static String sizeToString(int value) {
        // WRAP_CONTENT and MATCH_PARENT are negative sentinels (-2 and -1), so they are named
        // before the fallback prints the number itself.
        if (value == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return "wrap_content";
        }

        if (value == ViewGroup.LayoutParams.MATCH_PARENT) {
            return "match_parent";
        }

        return String.valueOf(value);
    }

    public static String measureSpecToString(int value) {
        // Only the bare mode constants are recognised; a full measure spec with a size in its low
        // bits equals none of them and is printed as a number.
        if (value == View.MeasureSpec.EXACTLY) {
            return MEASURE_SPEC_EXACTLY;
        }

        if (value == View.MeasureSpec.AT_MOST) {
            return MEASURE_SPEC_AT_MOST;
        }

        // UNSPECIFIED is 0, so an input of 0 returns this label rather than "0".
        if (value == View.MeasureSpec.UNSPECIFIED) {
            return MEASURE_SPEC_UNSPECIFIED;
        }

        return String.valueOf(value);
    }

    public static int stringToSize(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Keywords match case-insensitively, so "MATCH_PARENT" gives -1.
            String lcValue = value.toLowerCase();
            if (TextUtils.equals("wrap_content", lcValue)) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            if (TextUtils.equals("match_parent", lcValue)) {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Any other text must be an integer or Integer.valueOf throws NumberFormatException;
            // null or empty input returns 0.
            return Integer.valueOf(value);
        }
        return 0;
    }
}
