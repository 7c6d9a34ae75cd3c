/*
 * Reads a string value from a map that may be null, with a fallback, and parses that value as a
 * boolean or an int for the typed overloads.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import java.util.Map;

public class TBLMapUtils {

    public static String getValueOrDefault(Map<String, String> map, String key, String defaultValue) {
        if (map == null || map.isEmpty()) {
            return defaultValue;
        }

        String value = map.get(key);
        // An empty string value counts as missing and yields the default.
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return defaultValue;
        }
    }

    public static boolean getValueOrDefault(Map<String, String> map, String key, boolean defaultValue) {
        // parseBoolean gives false for any text other than a case-insensitive "true", so a stored
        // "yes" yields false, not the default.
        return Boolean.parseBoolean(getValueOrDefault(map, key, String.valueOf(defaultValue)));
    }


    public static int getValueOrDefault(Map<String, String> map, String key, int defaultValue) {
        // A non-numeric stored value makes parseInt throw NumberFormatException to the caller.
        return Integer.parseInt(getValueOrDefault(map, key, String.valueOf(defaultValue)));
    }

}
