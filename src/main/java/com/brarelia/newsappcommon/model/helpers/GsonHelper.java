package com.brarelia.newsappcommon.model.helpers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Optional reads of a feed item's JSON fields: an absent, null or non-primitive field gives null
 * (strings) or 0 (numbers) instead of throwing.
 */
public class GsonHelper {

    private static JsonElement optPrimitive(JsonObject json, String name) {
        JsonElement e = json == null ? null : json.get(name);
        return e != null && e.isJsonPrimitive() ? e : null;
    }

    public static String optString(JsonObject json, String name) {
        JsonElement e = optPrimitive(json, name);
        return e != null ? e.getAsString() : null;
    }

    public static double optDouble(JsonObject json, String name) {
        JsonElement e = optPrimitive(json, name);
        try {
            return e != null ? e.getAsDouble() : 0;
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
