/*
 * Small JSON helpers: one turns a null string into JSONObject.NULL so it is stored as an explicit
 * JSON null, and the other flattens a JSON object's top-level entries into a string map.
 */
package com.cyratra.android.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TBLJSONUtils {

    private static final String TAG = TBLJSONUtils.class.getSimpleName();

    public static Object getJsonNullIfNeeded(String param) {
        if (param == null) {
            return JSONObject.NULL;
        }
        return param;
    }

    public static HashMap<String, String> convertJsonToMap(String json) {
        // Null or empty input returns null, the same result as a parse failure.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            HashMap<String, String> map = new HashMap<>();
            JSONObject jObject = new JSONObject(json);
            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Values that are not strings, such as numbers or nested objects, are stored as
                // their string form, so the map is always flat.
                String value = jObject.optString(key);
                map.put(key, value);
            }
            return map;
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to create JSONObject, received message %s", e.getLocalizedMessage()), e);
        }
        return null;
    }
}
