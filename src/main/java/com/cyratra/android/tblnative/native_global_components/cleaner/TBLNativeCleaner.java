/*
 * Resets the native global extra properties to their defaults: image-load override off and no
 * override base URL.
 */
package com.cyratra.android.tblnative.native_global_components.cleaner;

import com.cyratra.android.Taboola;
import com.cyratra.android.tblnative.TBLNativeGlobalEPs;

public class TBLNativeCleaner {

    public static void clearNativeGlobalExtraProperties() {
        final TBLNativeGlobalEPs nativeGlobalEPs = Taboola.getTaboolaImpl().getNativeGlobalEPs();
        nativeGlobalEPs.setOverrideImageLoad(false);
        nativeGlobalEPs.nullifyOverrideBaseUrl();
    }

}
