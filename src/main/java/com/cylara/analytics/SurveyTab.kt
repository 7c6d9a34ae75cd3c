/*
 * Holds the fixed strings of survey events: tab names, event names, attribute keys and attribute
 * values. Each enum keeps its reported text in value, so callers send value and not the constant's
 * name.
 */
package com.cylara.analytics

/** Tabs reported to surveys as "tab view:<value>". */
enum class SurveyTab(val value: String) {
    COVER("cover"),
    WATCH("watch"),
    LIVE("live"),
    DISCOVER("discover"),
    SETTINGS("settings")
}

enum class SurveyEventName(val value: String) {
    TAB_VIEW("tab view"),
    ARTICLE_VIEW("article view"),
    FRONT_VIEW("front view"),
    VIDEO_VIEW("video view"),
    VIDEO_COMPLETED("video completed"),
    PUSH_NOTIFICATION_OPEN("push notification open")
}

enum class SurveyEventKey(val value: String) {
    PLATFORM("android"),
    APP("app"),
    LOCATION_SHARING("location sharing"),
    ID("id"),
    TYPE("type"),
    URL("url"),
    HOST("host")
}

enum class SurveyEventValue(val value: String) {
    DISABLED("disabled"),
    ENABLED_DEVICE("enabled device"),
    ENABLED_ZIP("enabled zip"),
    VIDEO("video")
}
