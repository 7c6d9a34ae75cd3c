/*
 * Holds two static checks: a test hook that deliberately throws a NullPointerException when given
 * the matching password, and a test of whether a string names the core SDK package rather than its
 * plus or vertical packages.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

public class TBLGuehAndANRUtil {

    private static final String TABOOLA_SDK_PKG = "com.cyratra.android";
    private static final String TABOOLA_SDK_PLUS_PKG = "com.cyratra.android.plus";
    private static final String TABOOLA_SDK_VERTICAL_PKG = "com.cyratra.android.vertical";

    private static final String TAG = TBLGuehAndANRUtil.class.getSimpleName();

    /**
     * Throws a NullPointerException when the SHA-256 of the given password matches the expected hash,
     * otherwise logs an error.
     *
     * @param pwd - the test password
     */
    public static void testGUEH(String pwd) {
        // The computed hash is lowercased, but equalsIgnoreCase already ignores case, so any hex
        // casing from getSHA256 matches the constant.
        if (TBLSecurityUtils.getSHA256(pwd).toLowerCase().equalsIgnoreCase("376c21021b2800b444ae9214a5b251460c04490611dadf1585987e12ce0b6c21")) {
            throw new NullPointerException("TestSdk_NullPointerException");
        } else {
            TBLLogger.e(TAG, "testGUEH wrong password");
        }
    }

    public static boolean isTaboolaSDKPackageIncluded(String str) {
        // Matching is by substring, so a string containing com.cyratra.android.plus is rejected
        // even though it also contains com.cyratra.android; null or empty input returns false.
        return !TextUtils.isEmpty(str) && str.contains(TABOOLA_SDK_PKG) && !str.contains(TABOOLA_SDK_PLUS_PKG) && !str.contains(TABOOLA_SDK_VERTICAL_PKG);
    }
}
