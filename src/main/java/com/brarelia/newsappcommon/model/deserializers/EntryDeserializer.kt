/*
 * Wraps Jackson's default Entry deserializer so that a failing entry is reported as a non-fatal
 * error and replaced by an empty Entry, instead of the exception propagating.
 */
package com.brarelia.newsappcommon.model.deserializers

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.model.structures.NewsItemResponse.Entry

class EntryDeserializer(private val defaultDeserializer: JsonDeserializer<*>) : StdDeserializer<Entry>(Entry::class.java), ResolvableDeserializer {
    private val crashManager: CrashManager

    init {
        this.crashManager = D.I().crashManager
    }

    @Throws(JsonMappingException::class)
    override fun resolve(ctxt: DeserializationContext?) {
        (defaultDeserializer as ResolvableDeserializer).resolve(ctxt)
    }

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Entry {
        // Starts as an empty Entry so that a caught exception still returns a non-null value.
        var e = Entry()
        try {
            e = defaultDeserializer.deserialize(p, ctxt) as Entry
        } catch (error: Exception) {
            crashManager.reportNonfatal(error, "EntryDeserializer")
        }

        return e
    }

}
