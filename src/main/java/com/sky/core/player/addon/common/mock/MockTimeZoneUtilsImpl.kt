/*
 * Time zone stub that reports a zero offset and counts each call to getTimezoneOffset.
 */
package com.sky.core.player.addon.common.mock

import com.sky.core.player.addon.common.internal.util.TimeZoneUtils

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class MockTimeZoneUtilsImpl : TimeZoneUtils {
    /**
     * Zero offset, so local times derived from it equal UTC.
     */
    private val returnVal = 0.toDuration(DurationUnit.MILLISECONDS)
    private var getTimezoneOffsetCount = 0

    override fun getTimezoneOffset(): Duration {
        getTimezoneOffsetCount++
        return returnVal
    }
}
