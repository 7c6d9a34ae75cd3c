/*
 * Converts a dp value to device pixels using the context's display metrics, returning 0 when no
 * context or resources are available.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class TBLUnitsUtil {
    private static final String TAG = TBLUnitsUtil.class.getSimpleName();

    public static int getValueInDP(Context context, float value) {
        int dp = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // applyDimension returns pixels and the cast truncates: 10 dp at a density of 2.75
                // gives 27.5, returned as 27.
                dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.getDisplayMetrics());
            } else {
                TBLLogger.d(TAG, "Unable to get dp, resources is null");
            }
        } else {
            TBLLogger.d(TAG, "Unable to get dp, context is null");
        }
        return dp;
    }
}
