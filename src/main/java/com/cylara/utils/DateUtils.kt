/*
 * Converts dates, timestamps and durations to display text and back to numbers in a singleton.
 * Only the short getRelativeDateString overload reads Koin, fetching Resources lazily on first
 * use, so Koin must be started first; the other methods use only their arguments and the clock.
 */
package com.cylara.utils

import android.content.res.Resources
import com.cylara.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils : KoinComponent {

    private val resources: Resources by inject()

    /**
     * Uses the updated string resource as the prefix shown when isUpdated is true.
     */
    fun getRelativeDateString(
        fromdate: Date?,
        isUpdated: Boolean? = null,
        shortLabels: Boolean = true,
    ): String = getRelativeDateString(fromdate, isUpdated, shortLabels, resources.getString(R.string.updated))

    fun getRelativeDateString(
        fromdate: Date?,
        isUpdated: Boolean?,
        shortLabels: Boolean = true,
        updated: String = "",
    ): String {
        if (fromdate == null) return ""
        val date = fromdate.let {
            Date(it.time)
        }

        val sb = StringBuilder()
        if (isUpdated == true) {
            sb.append(updated)
        }
        val c1 = Calendar.getInstance()

        c1.setTime(date)

        val c2 = Calendar.getInstance()

        // Counts truncate toward zero: 90 minutes ago gives minutes 90, hours 1, days 0; a future
        // date gives negative counts.
        val weeks = timeBetween(c1.time, c2.time, 7 * 24 * 60 * 60 * 1000L)
        val days = timeBetween(c1.time, c2.time, 24 * 60 * 60 * 1000L)
        val hours = timeBetween(c1.time, c2.time, 60 * 60 * 1000L)
        val minutes = timeBetween(c1.time, c2.time, 60 * 1000L)

        val minuteLabel = if (shortLabels) "m" else " minutes"
        val hourLabel = if (shortLabels) "h" else (if (hours == 1) " hour" else " hours")
        val dayLabel = if (shortLabels) "d" else (if (days == 1) " day" else " days")
        val weekLabel = if (shortLabels) "w" else (if (weeks == 1) " week" else " weeks")

        if (days == 0) {
            when {
                // Returns early, so no ago suffix is added; this also catches future times within
                // a day, whose minutes are negative.
                minutes <= 5 -> return sb.append("just now").toString()
                // Checked before hours, so 60 minutes reads 60m and 61 falls through to 1h.
                minutes <= 60 -> {
                    sb.append(minutes)
                    sb.append(minuteLabel)
                }

                hours in 1..<24 -> {
                    sb.append(hours)
                    sb.append(hourLabel)
                }
            }
        } else {
            // Order matters: up to 6 days reads in days, 7 to 27 in weeks, 28 to 41 as 1 month,
            // and 42 or more reach the else branch.
            when {
                days <= 6 -> {
                    sb.append(days)
                    sb.append(dayLabel)
                }

                weeks in 1..3 -> {
                    sb.append(weeks)
                    sb.append(weekLabel)
                }

                weeks in 4..5 -> {
                    sb.append("1 month")
                }

                else -> {
                    // Returns without prefix or suffix; month names longer than five letters are
                    // cut to three plus a period, so March stays whole but September becomes Sep.
                    val simpleDateFormat = SimpleDateFormat("MMMM y", Locale.US)
                    val s = simpleDateFormat.format(fromdate)
                    val splited = s.split(' ')
                    return if (splited[0].count() > 5) splited[0].substring(0..2) + ". " + splited[1] else s
                }
            }
        }

        sb.append(" ago")
        return sb.toString()
    }

    private fun timeBetween(d1: Date, d2: Date, unitOfTime: Long): Int {
        return ((d2.time - d1.time) / unitOfTime).toInt()
    }

    /**
     * Text not matching the pattern comes back unchanged. For 1:05:30, i is 1 and j is 4, giving 1
     * hour, 5 minutes and 30 seconds, each word pluralised by its count.
     */
    fun getDurationDescription(duration: String): String {
        val string = duration
        val regexp = "(([0-9]{0,2}):)?([0-9]{1,2}):([0-9]{1,2})"
        if (!string.matches(regexp.toRegex())) {
            return duration
        }
        var j = duration.lastIndexOf(":")
        var i = duration.indexOf(":")
        // A single colon means there is no hour part
        if (j == i) {
            // With i at -1 the minutes start at index 0 and no hour text is built.
            j = i
            i = -1
        }

        val hours = if (i == -1) {
            ""
        } else {
            val hourCount = duration.substring(0, i).toInt()
            "$hourCount ${if (hourCount == 1) "hour" else "hours"} "
        }

        val minutes = duration.substring(if (i == -1) 0 else i + 1, j).toInt()
        val seconds = duration.substring(j + 1, duration.length).toInt()

        return "$hours $minutes ${if (minutes == 1) "minute" else "minutes"} " +
            "$seconds ${if (seconds == 1) "second" else "seconds"}"
    }

    /**
     * 3725 seconds gives 01:02:05; below an hour the hour field is dropped, so 125 gives 02:05.
     */
    fun convertSecondsToHHMMSS(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = seconds % 3600 / 60
        val secs = seconds % 60

        return if (hours == 0) String.format(Locale.US, "%02d:%02d", minutes, secs)
        else String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
    }


    /**
     * Keeps the two largest units: 3725 gives 1h 2m, 125 gives 2m, 45 gives 45s.
     */
    fun formatDurationToReadableTime(durationInSeconds: Long): String {
        val hours = durationInSeconds / 3600
        val minutes = (durationInSeconds % 3600) / 60
        val seconds = durationInSeconds % 60
        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "${seconds}s"
        }
    }

    fun daysAgo(dateString: String): Long {
        return try {

            // Expects UTC timestamps like "2024-01-02T03:04:05Z"; the current time is also
            // taken in UTC.
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            val dateTime = LocalDateTime.parse(dateString, formatter).toInstant(ZoneOffset.UTC)
            val currentTime = LocalDateTime.now(ZoneOffset.UTC).toInstant(ZoneOffset.UTC)
            // Counts whole 24-hour periods, so a timestamp 47 hours old gives 1.
            ChronoUnit.DAYS.between(dateTime, currentTime)
        } catch (e: Exception) {
            // Handle the exception if the parsing fails
            e.printStackTrace()
            -1 // Return -1 on failure
        }
    }

    /**
     * Output uses the default locale; a bare date with no time part fails to parse and yields
     * null, and any offset is ignored rather than applied.
     */
    fun formatPodcastDate(inputDate: String?): String? {
        return try {
            // A null input gives a null result; only DateTimeParseException is caught.
            val date = LocalDate.parse(inputDate ?: return null, DateTimeFormatter.ISO_DATE_TIME)
            date.format(DateTimeFormatter.ofPattern("MMM dd, yyyy"))
        } catch (e: DateTimeParseException) {
            e.printStackTrace()
            null // Return null if parsing fails
        }
    }

    /**
     * Needs exactly three whole numbers: 01:02:03 gives (3600 + 120 + 3) × 1000 = 3723000;
     * anything else yields null.
     */
    fun timeStringToMillis(time: String): Long? =
        runCatching {
            val parts = time.split(":").map { it.toLong() }
            require(parts.size == 3)
            (parts[0] * 3600 + parts[1] * 60 + parts[2]) * 1000
        }.getOrNull() // Return null if there's an issue with the input

    /**
     * Input is month-day-year with dashes; output is actionVerb, then full month name, unpadded
     * day and year. Malformed input throws DateTimeParseException to the caller.
     */
    fun getSubscriptionRenewalDate(actionVerb: String, input: String): String {
        // Define the input and output date formats
        val inputFormatter = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US)
        val outputFormatter = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)

        // Parse the input date and format it
        val date = LocalDate.parse(input, inputFormatter)
        return "$actionVerb ${date.format(outputFormatter)}"
    }
}
