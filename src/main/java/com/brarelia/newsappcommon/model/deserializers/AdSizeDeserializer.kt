/*
 * Reads an ad size written as a JSON array of width, then height.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.brarelia.newsappcommon.model.storables.AdInfo
import java.io.IOException

class AdSizeDeserializer : JsonDeserializer<AdInfo.AdSize>() {
    @Throws(IOException::class)
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext?): AdInfo.AdSize? {
        val w: Int
        val h: Int
        when (jp.currentToken) {
            JsonToken.START_ARRAY -> {
                // nextIntValue advances one token and yields 0 when that token is not an int. So
                // [300, 250] gives 300x250, [300] gives height 0, and [] gives 0x0. Any extra
                // elements are drained so the parser ends on END_ARRAY.
                w = jp.nextIntValue(0)
                h = if (jp.currentToken === JsonToken.END_ARRAY) 0 else jp.nextIntValue(0)
                while (jp.currentToken !== JsonToken.END_ARRAY && jp.nextToken() !== JsonToken.END_ARRAY) {
                    // drain
                }
                return AdInfo.AdSize(w, h)
            }
            else -> return null
        }
    }
}
