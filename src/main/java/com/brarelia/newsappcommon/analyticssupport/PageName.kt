package com.brarelia.newsappcommon.analyticssupport

/**
 * Page names of pages that have no feed behind them; the value is the string reported.
 */
enum class PageName(val value: String) {
    HISTORY("history"),
    SAVED("saved"),
    SEARCH("search")
}
