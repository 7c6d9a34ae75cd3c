/*
 * Converts a JSON date into a Date. Strings in the "/Date(n...)/" form, or ISO-8601 with a zone,
 * become epoch milliseconds, integers are taken as milliseconds directly, and every other token
 * yields null. The string helpers return 0 for empty or unparseable input, and deserialize maps 0
 * to null.
 */
package com.brarelia.newsappcommon.model.deserializers

import android.text.TextUtils
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonTokenId
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.brarelia.newsappcommon.instrumentation.NBCLog
import java.io.IOException
import java.util.Date
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeParseException

class WebDateDeserializer : StdDeserializer<Date> {

    constructor() : super(Date::class.java)

    @Throws(IOException::class)
    override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Date? {
        var d: Date? = null
        when (jp.currentTokenId) {
            JsonTokenId.ID_STRING -> {
                val dateString = jp.text
                val ms = dateStringToEpochMs(dateString)
                // 0 is the failure marker, so a string that truly denotes epoch 0 also becomes
                // null.
                if (ms != 0L) {
                    d = Date(ms)
                }
            }
            JsonTokenId.ID_NUMBER_INT -> d = Date(jp.longValue)
            else -> {
            }
        }

        return d
    }

    private fun microsoftDateStringToEpochMs(dateString: String): Long {
        try {
            // Group 1 is the signed digits after "/Date(", so "/Date(1234)/" yields 1234 and
            // anything after the digits, such as an offset, is skipped. A string with no closing
            // slash does not match and gives 0.
            val re = Regex("\\/Date\\((-?[0-9]+).*/")
            return re.find(dateString)
                ?.groups?.get(1)?.value
                ?.toLong() ?: 0L
        } catch (error: NumberFormatException) {
            NBCLog.w("DEBUG", "Failed to parse microsoft date: " + dateString, error)
        }

        // Reached only on number overflow and returns 0, which the caller turns into null.
        return 0
    }

    private fun iso8601DateStringToEpochMs(dateString: String): Long {
        if (TextUtils.isEmpty(dateString)) {
            return 0
        }

        try {
            // Needs a zone or offset; a local date-time without one throws and gives 0.
            val z = ZonedDateTime.parse(dateString)
            return z.toInstant().toEpochMilli()
        } catch (dtpe: DateTimeParseException) {
            NBCLog.w("DEBUG", "Error parsing ISO-8601 date string: " + dateString, dtpe)
        } catch (ae: ArithmeticException) {
            NBCLog.w("DEBUG", "Overflow in expressing ISO-8601 date string as long: " + dateString, ae)
        }

        return 0
    }

    private fun dateStringToEpochMs(dateString: String): Long {
        if (TextUtils.isEmpty(dateString)) {
            return 0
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
