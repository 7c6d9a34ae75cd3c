// Stand-in for the player core's date formatting (not served by Maven Central): an epoch time as text in a pattern.
package com.sky.core.player.addon.common.internal.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.Duration

internal fun formatDate(time: Duration, pattern: String, locale: Locale = NativeLocale.EN_US.locale): String =
    SimpleDateFormat(pattern, locale).format(Date(time.inWholeMilliseconds))
