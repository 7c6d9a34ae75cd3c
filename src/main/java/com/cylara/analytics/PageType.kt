package com.cylara.analytics

/**
 * The page type part of a page name; the value is the string reported to analytics.
 */
enum class PageType(val value: String) {
    FRONT("front"),
    TAB("tab"),
    ONBOARDING("onboarding")
}

/** Onboarding step titles, the section of an onboarding page name. */
enum class PageTitle(val value: String) {
    INTRO("intro"),
    LOCATION("location"),
    EMAIL("email"),
    NOTIFICATION("notification"),
    OUTRO("outro")
}

/** Further parts of an onboarding page name. */
enum class PageNameComponent(val value: String) {
    DEVICE("device"),
    ZIP("zip"),
    CONFIRM("confirm")
}
