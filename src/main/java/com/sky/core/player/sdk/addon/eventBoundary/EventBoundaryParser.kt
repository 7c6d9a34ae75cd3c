package com.sky.core.player.sdk.addon.eventBoundary

import com.sky.core.player.addon.common.data.CommonEventData

/**
 * Callers may omit both times, so implementations must accept null for each.
 */
interface EventBoundaryParser {
    /**
     * Parse raw tags data to [CommonEventData].
     * @param tagsText tags text
     * @param beginTime begin time of the whole video
     * @param endTime end time of the whole video
     */
    fun parse(tagsText: String, beginTime: String? = null, endTime: String? = null): CommonEventData
}
