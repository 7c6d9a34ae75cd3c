/*
 * Turns a JSON date into a java.util.Date from either a string or a number of epoch milliseconds.
 * deserialize dispatches on the token type, and dateStringToEpochMs picks the string parser by the
 * /Date( prefix. Each string parser reports failure as 0, which deserialize turns into null, so a
 * string naming exactly the epoch also becomes null.
 */
package com.brarelia.newsappcommon.neomodel.deserializers

import android.text.TextUtils

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.brarelia.newsappcommon.instrumentation.NBCLog

import java.util.Date

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException

class WebDateDeserializer : StdDeserializer<Date>(Date::class.java) {

    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? {
        return when (jp.currentTokenId) {
            JsonToken.VALUE_STRING.id() -> {
                // parse ISO-8601 or microsoft date
                val date = jp.text
                val epoch = dateStringToEpochMs(date)
                if (epoch == 0L) null else Date(epoch)
            }
            JsonToken.VALUE_NUMBER_INT.id() -> {
                // raw milliseconds
                Date(jp.longValue)
            }
            else -> null
        }
    }

    private fun microsoftDateStringToEpochMs(dateString: String): Long {
        // The regex captures the signed digits after /Date( and needs a closing slash, so
        // /Date(1500000000000+0100)/ yields 1500000000000 with the offset ignored; no match gives
        // 0, and digits too long for a Long are caught below.
        return try {
            "\\/Date\\((-?[0-9]+).*/".toRegex().find(dateString)?.groups?.get(1)?.value?.toLong() ?: 0L
        } catch (e: NumberFormatException) {
            NBCLog.w("DEBUG", "Failed to parse microsoft date: $dateString", e)
            0L
        }
    }

    private fun iso8601DateStringToEpochMs(dateString: String): Long {
        if (TextUtils.isEmpty(dateString)) {
            return 0L
        }

        return try {
            // ZonedDateTime.parse needs an offset or zone, so a local value like 2020-01-01T10:00
            // fails and gives 0.
            val zonedDateTime = ZonedDateTime.parse(dateString)
            zonedDateTime.toInstant().toEpochMilli()
        } catch (dtpe: DateTimeParseException) {
            NBCLog.w("DEBUG", "Error parsing ISO-8601 date string: $dateString", dtpe)
            0L
        } catch (ae: ArithmeticException) {
            NBCLog.w("DEBUG", "Overflow in expressing ISO-8601 date string as long: $dateString", ae)
            0L
        }
    }

    private fun dateStringToEpochMs(dateString: String): Long {
        if (TextUtils.isEmpty(dateString)) {
            return 0L
        }
        if (isMicrosoftDateString(dateString)) {

            return microsoftDateStringToEpochMs(dateString)
        }
        return iso8601DateStringToEpochMs(dateString)
    }

    private fun isMicrosoftDateString(dateString: String): Boolean {
        return dateString.startsWith("/Date(")
    }
}
