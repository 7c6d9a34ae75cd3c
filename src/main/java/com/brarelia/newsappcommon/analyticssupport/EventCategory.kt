/*
 * Enumerates analytics event categories, each paired with a fixed label string exposed as value.
 */
package com.brarelia.newsappcommon.analyticssupport

/**
 * Several labels differ from their constant names, e.g. STORYLINE_EVENT carries "FEATURE
 * StorylineBrowser".
 */
enum class EventCategory(val value: String) {

    UX_EVENT("UX Event"),
    KPI_EVENT("KPI Event"),
    CAST_BEHAVIOR("CAST Behavior"),
    NOTIFICATION_BEHAVIOR("NOTIFICATION Behavior"),
    STORYLINE_EVENT("FEATURE StorylineBrowser"),
    ERROR_EVENT("ERROR Event"),
    ERROR_EVENT_MISSING_STORIES("ERROR Event Android Missing Stories"),

    FEATURE_TABS("FEATURE Tabs"),
    FEATURE_STORYLINE_CELL("FEATURE In-Depth Tab"),
    FEATURE_SHOW_CELL("FEATURE Show Tab"),
    FEATURE_SECTION_CELL("FEATURE Sections Tab"),
    FEATURE_BACK_BUTTON("FEATURE Back Button"),
    DATABASE_BEHAVIOR("DATABASE Behavior")

}
