// Stand-in for ExoMedia 2.x (not served by Maven Central; 5.x lacks this API): only what the app calls.
package com.devbrackets.android.exomedia.util;

import android.content.Context;
import android.os.Build;

public final class EMCompatUtil {
    private EMCompatUtil() {
    }

    /** ExoPlayer needs API 16 (Jelly Bean) or newer. */
    public static boolean supportsExo(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
