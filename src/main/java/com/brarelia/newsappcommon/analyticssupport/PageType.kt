/*
 * Fixed set of page kinds, each with a label in value; the labels are not all lower case (HISTORY,
 * SAVED), so compare them exactly as written.
 */
package com.brarelia.newsappcommon.analyticssupport

enum class PageType private constructor(val value: String) {
    FRONT("front"),
    TAB("tab"),
    ARTICLE("article"),
    VIDEO("video"),
    STORYLINE("storyline"),
    VIDEO_PLAYER("video player"),
    SLIDESHOW("slideshow"),
    PAST_BROADCAST("past broadcast"),
    HISTORY("History"),
    SAVED("Saved"),
    SEARCH("search"),
    EXTERNAL("external property"),
    DIGEST_BLOCK("block"),
    UNKNOWN("")
}
