/*
 * Carries a live response's audio, schedule, tracking and guide id on an ApiResponse base.
 */
package com.cylara.model.structures

import com.cylara.model.modules.LiveAudio
import com.cylara.model.modules.ScheduleItem

/**
 * All four fields default to null.
 */
data class LiveResponse(
    val liveAudio: LiveAudio? = null,
    val schedule: List<ScheduleItem>? = null,
    val tracking: Analytics? = null,
    val guideId: String? = null
): ApiResponse() {
}
