/*
 * Writes an AdSize as a two-number JSON array with width first, so 300 by 250 becomes [300,250],
 * the shape AdSizeDeserializer reads back.
 */
package com.brarelia.newsappcommon.neomodel.deserializers

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import com.brarelia.newsappcommon.neomodel.model.AdInfo

internal class AdSizeSerializer : JsonSerializer<AdInfo.AdSize>() {
    override fun serialize(value: AdInfo.AdSize, jgen: JsonGenerator, provider: SerializerProvider) {
        jgen.writeStartArray()
        jgen.writeNumber(value.width)
        jgen.writeNumber(value.height)
        jgen.writeEndArray()
    }
}
