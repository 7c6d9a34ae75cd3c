/*
 * Checks whether a named permission is granted to the current process by passing its own pid and
 * uid to Context.checkPermission.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TBLPermissionUtils {

    /**
     * @param context - context of app.
     * @param permissionName - permission name as string.
     *
     * @return - true if permission is granted.
     */
    public static boolean isPermissionGranted(Context context, String permissionName) {
        // context must not be null; any result other than PERMISSION_GRANTED returns false.
        return context.checkPermission(permissionName, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
