/*
 * Writes an ad size as the two-element array [width, height], the same layout AdSizeDeserializer
 * reads back.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.brarelia.newsappcommon.model.storables.AdInfo
import java.io.IOException

class AdSizeSerializer : JsonSerializer<AdInfo.AdSize>() {

    @Throws(IOException::class)
    override fun serialize(value: AdInfo.AdSize, jgen: JsonGenerator, provider: SerializerProvider) {
        // Width must come first, since the reader assigns the first element to width.
        jgen.writeStartArray()
        jgen.writeNumber(value.width)
        jgen.writeNumber(value.height)
        jgen.writeEndArray()
    }
}
