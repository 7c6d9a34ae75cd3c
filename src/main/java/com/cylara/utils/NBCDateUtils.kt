package com.cylara.utils

import java.time.LocalTime
import java.time.ZoneOffset

object NBCDateUtils {

    /** Seconds of an "HH:mm:ss" duration, e.g. "01:02:03" gives 3723.0; anything else gives 0.0. */
    fun getSecondsFromDuration(duration: String?): Double {
        val parts = duration?.split(":")?.map { it.toDoubleOrNull() } ?: return 0.0
        if (parts.size != 3 || parts.any { it == null }) return 0.0
        return parts[0]!! * 3600 + parts[1]!! * 60 + parts[2]!!
    }

    /** Wall-clock seconds since UTC midnight, e.g. 3630.0 at 01:00:30 UTC. */
    fun getSecondsSinceUtcMidnight(): Double = LocalTime.now(ZoneOffset.UTC).toSecondOfDay().toDouble()
}
