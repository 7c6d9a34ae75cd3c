/*
 * Small string helpers: stripping accents and other non-ASCII characters, formatting a color int
 * as an RGB hex string, and mapping null or empty strings to "".
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import java.text.Normalizer;

public class TBLStringUtil {

    /**
     * Strips a string from non-ascii characters
     * @param input The string to remove non-ascii characters from
     * @return The formatted string
     */
    public static String removeNonAscii(String input) {
        String result = input;
        try {
            // NFD splits accented letters into a base letter plus combining marks, and the regex
            // then drops every char above 0x7F, so "café" becomes "cafe".
            result = Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\x00-\\x7F]", "");
        } catch (AssertionError assertionError) {
            result = "NormalizationAssertionError: " + assertionError.getLocalizedMessage();
        }
        return result;
    }

    public static String colorToHexString(int value) {
        // Zero-padded to 8 digits so colors with a low alpha still yield 6 rgb digits
        String hex = String.format("%08x", value);
        // Keeps the last six hex digits and drops alpha: 0x80336699 formats as "80336699" and
        // returns "#336699".
        return "#" + hex.substring(hex.length() - 6);
    }

    public static String getSafeString(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }

        return inputString;
    }

    /** Total UTF-8 size in bytes of the given texts; null texts count 0. */
    public static int measureSize(String... texts) {
        int size = 0;
        for (String text : texts) {
            if (text != null) size += text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        }
        return size;
    }
}
