/*
 * Provides device checks: a three-way screen state derived from the keyguard and power managers,
 * and a scan of installed packages for another app exposing a provider whose authority contains
 * TBLContextProvider's simple name. The screen check never throws; the package scan rethrows its
 * failures.
 */
package com.cyratra.android.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.PowerManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.cyratra.android.TBLContextProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class TBLDeviceUtils {

    private static final String TAG = "DeviceUtils";

    @DeviceScreenState
    public static int getScreenState(Context context) {

        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km == null) {
                return DeviceScreenState.ERROR;
            }

            boolean isScreenOn;
            // The lock check comes first, so a screen that is lit but locked still reports OFF and
            // the power manager is not consulted.
            if (km.inKeyguardRestrictedInputMode()) {
                // a locked device counts as screen off
                isScreenOn = false;
            } else {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    return DeviceScreenState.ERROR;
                }
                // An interactive device reports SCREEN_ON. A non-interactive one reports OFF.
                isScreenOn = powerManager.isInteractive();
            }

            return isScreenOn ? DeviceScreenState.SCREEN_ON : DeviceScreenState.OFF;
        } catch (Exception e) {
            // Any exception is mapped to ERROR (-1), so callers always get one of the three
            // defined constants.
            return DeviceScreenState.ERROR;
        }
    }

    /**
     * Allowed return values of getScreenState. The annotation lets lint flag other ints, and class
     * retention means it is not available at runtime.
     */
    @Retention(RetentionPolicy.CLASS)
    @IntDef({DeviceScreenState.ERROR, DeviceScreenState.OFF, DeviceScreenState.SCREEN_ON})
    public @interface DeviceScreenState {
        int ERROR = -1;
        int OFF = 0;
        int SCREEN_ON = 1;
    }

    /**
     * Throws for a null context despite the annotation. Scan failures are logged and rethrown, so
     * callers must handle the exception.
     */
    public static boolean isSDKAlreadyInstalledOnDevice(@NonNull Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        try {
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.providers != null) {
                    for (ProviderInfo provider : packageInfo.providers) {
                        // An authority containing this package's own name is skipped, so only
                        // other apps count. The first match returns true immediately.
                        if (provider.authority != null && provider.authority.contains(TBLContextProvider.class.getSimpleName()) &&
                                !provider.authority.contains(context.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TBLLogger.d(TAG, e.getMessage());
            throw e;
        }
        return false;
    }
}
