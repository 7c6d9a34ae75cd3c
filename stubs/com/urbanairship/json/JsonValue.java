// Stand-in for the Urban Airship push SDK (not served by Maven Central): its JSON value, read with org.json.
package com.urbanairship.json;

import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonValue {
    private final Object value;

    private JsonValue(Object value) { this.value = value; }

    public static JsonValue parseString(String json) throws JsonException {
        if (json == null) return new JsonValue(null);
        try {
            return new JsonValue(new JSONTokener(json).nextValue());
        } catch (Exception e) {
            throw new JsonException(e.getMessage());
        }
    }

    public JsonMap optMap() { return new JsonMap(value instanceof JSONObject ? (JSONObject) value : new JSONObject()); }

    public String getString(String defaultValue) { return value instanceof String ? (String) value : defaultValue; }

    public static class JsonMap {
        private final JSONObject object;

        JsonMap(JSONObject object) { this.object = object; }

        public JsonValue opt(String key) { return new JsonValue(object.opt(key)); }
    }

    public static class JsonException extends Exception {
        public JsonException(String message) { super(message); }
    }
}
