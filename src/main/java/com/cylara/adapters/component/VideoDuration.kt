package com.cylara.adapters.component

import com.cylara.utils.DateUtils

/**
 * The running time shown on a video tile: a duration given in whole seconds becomes "mm:ss" (or
 * "hh:mm:ss"); any other text (already formatted, or "LIVE") is shown as it is.
 */
fun getFormattedDuration(duration: String?): String {
    val seconds = duration?.trim()?.toIntOrNull() ?: return duration.orEmpty()
    return DateUtils.convertSecondsToHHMMSS(seconds)
}
