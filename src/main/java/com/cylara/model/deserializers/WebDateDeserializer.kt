/*
 * Turns content API date tokens into java.util.Date: strings go through dateStringToEpochMs,
 * integers are taken as epoch milliseconds, and any other token gives null.
 */
package com.cylara.model.deserializers

import com.cylara.instrumentation.NBCLog
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonTokenId
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import java.time.ZonedDateTime
import java.time.format.DateTimeParseException
import java.util.Date

/**
 * Reads the content API's dates: ISO-8601 text, "/Date(ms)/" text, or epoch milliseconds. Text
 * that does not parse gives null.
 */
class WebDateDeserializer : StdDeserializer<Date>(Date::class.java) {

    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? = when (jp.currentTokenId) {
        // Zero marks a failed parse, so a string that means exactly the epoch, such as
        // "/Date(0)/", also gives null.
        JsonTokenId.ID_STRING -> dateStringToEpochMs(jp.text).takeIf { it != 0L }?.let { Date(it) }
        JsonTokenId.ID_NUMBER_INT -> Date(jp.longValue)
        else -> null
    }

    private fun dateStringToEpochMs(dateString: String): Long {
        if (dateString.isEmpty()) return 0
        if (dateString.startsWith("/Date(")) {
            // Takes the signed digits after "/Date(" and ignores any offset before ")/";
            // "/Date(1500000000000+0100)/" gives 1500000000000.
            return Regex("/Date\\((-?[0-9]+).*/").find(dateString)?.groups?.get(1)?.value?.toLongOrNull() ?: 0
        }
        return try {
            // ZonedDateTime.parse needs an offset or zone, so a local time such as
            // 2020-01-01T10:00 fails and gives 0.
            ZonedDateTime.parse(dateString).toInstant().toEpochMilli()
        } catch (e: DateTimeParseException) {
            NBCLog.w("DEBUG", "Error parsing ISO-8601 date string: $dateString", e)
            0
        }
    }
}
