/*
 * Checks whether this app or its calling process holds a permission, treating a null context as
 * not granted.
 */
package com.cyratra.lightnetwork.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean isPermissionGranted(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
