/*
 * Fixed set of tab names, each with a label in value; a label need not match its constant, as
 * STORYLINES shows.
 */
package com.brarelia.newsappcommon.analyticssupport

enum class TabName private constructor(val value: String) {
    EPISODES("Episodes"),
    STORYLINES("In-Depth"),
    SHOWS("Shows"),
    SECTIONS("Sections"),
    DISCOVER("discover"),
    HOME("Home"),
    ME("Me"),
    SHOW("On Show"),
    VIDEOS("Videos"),
    NOTIFICATION("notification")
}
