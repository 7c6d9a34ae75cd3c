/*
 * Reads an ad size written as a JSON array of width then height into an AdSize, the reverse of
 * what AdSizeSerializer writes; any other token gives null.
 */
package com.brarelia.newsappcommon.neomodel.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.brarelia.newsappcommon.neomodel.model.AdInfo

internal class AdSizeDeserializer : JsonDeserializer<AdInfo.AdSize>() {
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext?): AdInfo.AdSize? {
        when (jp.currentToken) {
            JsonToken.START_ARRAY -> {
                val width = jp.nextIntValue(0)
                // A one-element array such as [300] leaves the parser on END_ARRAY after the
                // width, so height falls back to 0; an empty array gives 0 by 0.
                val height = if (jp.currentToken == JsonToken.END_ARRAY) 0 else jp.nextIntValue(0)
                // Skip any extra elements so the parser finishes on END_ARRAY, where Jackson
                // expects a deserializer to stop.
                while (jp.currentToken != JsonToken.END_ARRAY && jp.nextToken() != JsonToken.END_ARRAY) { }
                return AdInfo.AdSize(width, height)
            }
            else -> return null
        }
    }
}
