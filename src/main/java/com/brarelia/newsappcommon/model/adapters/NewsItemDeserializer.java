/*
 * Lets Gson build a NewsItem from JSON when registered for that type: deserialize ignores the type
 * and context and passes the element, read as an object, to the NewsItem constructor.
 */
package com.brarelia.newsappcommon.model.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.brarelia.newsappcommon.model.data.NewsItem;

import java.lang.reflect.Type;

/**
 * Used to register a custom deserializer to parse the class.
 */
public class NewsItemDeserializer implements JsonDeserializer<NewsItem> {

    @Override
    public NewsItem deserialize(JsonElement json,
                                Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object.
        return new NewsItem(json.getAsJsonObject());
    }
}
