/*
 * Reports whether the current resources configuration has night mode set to yes, by masking uiMode
 * with UI_MODE_NIGHT_MASK.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.res.Configuration;

public class TBLDarkModeUtil {

    public static boolean isDarkMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

}
