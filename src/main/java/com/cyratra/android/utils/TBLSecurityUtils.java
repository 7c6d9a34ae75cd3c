/*
 * Hashes text with SHA-256 into lowercase hex.
 */
package com.cyratra.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TBLSecurityUtils {
    private static final String TAG = TBLSecurityUtils.class.getSimpleName();

    /** Hex SHA-256 of the text (empty string when hashing fails). */
    public static String getSHA256(String text) {
        try {
            // Null hashes as the empty string; the text is encoded as UTF-8.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Two hex digits per byte, so the result is 64 characters long.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            TBLLogger.e(TAG, e.toString(), e);
            return "";
        }
    }
}
