/*
 * Builds tags from lowercased titles; for example, "News" gives "subtab-news".
 */
package com.cylara.composables

object SubscriberTabTestTags {
    fun subTab(title: String): String = "subtab-${title.lowercase()}"
    fun subTabIcon(title: String): String = "subtab-icon-${title.lowercase()}"
}
