package com.cylara.model.modules

/**
 * One show of the live page's schedule.
 */
class ScheduleItem(
    val title: String? = null,
    val startTime: String? = null,
    val endTime: String? = null
)
