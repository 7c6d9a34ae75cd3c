/*
 * Converts a Gson tree recursively: deserialize dispatches on the element kind and descends into
 * arrays and objects, while primitive picks the narrowest numeric type. Nested values are built by
 * calling deserialize directly, not through the context.
 */
package com.renravel.zbi.utilities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads any JSON into plain Java values: objects become maps, arrays lists, numbers Integer, Long
 * or Double as they fit, and strings, booleans and null stay themselves.
 */
public class NaturalDeserializer implements JsonDeserializer<Object> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Java null covers both a missing element and JSON null.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            return primitive(json.getAsJsonPrimitive());
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement e : json.getAsJsonArray()) {
                list.add(deserialize(e, typeOfT, context));
            }
            return list;
        }
        // Anything that is not null, a primitive or an array is treated as an object;
        // LinkedHashMap keeps the input's key order.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            map.put(e.getKey(), deserialize(e.getValue(), typeOfT, context));
        }
        return map;
    }

    private Object primitive(JsonPrimitive p) {
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        // Numbers go through BigDecimal so exactness can be tested: 5 and 5.0 become Integer 5,
        // 3000000000 becomes Long, and 2.5 becomes Double.
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.intValueExact();
        } catch (ArithmeticException e) {
            // not an int
        }
        try {
            return n.longValueExact();
        } catch (ArithmeticException e) {
            // Values beyond the long range or with a fraction fall back to double, which may lose
            // precision.
            return n.doubleValue();
        }
    }
}
