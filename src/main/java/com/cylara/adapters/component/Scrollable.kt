package com.cylara.adapters.component

/**
 * A row with its own horizontal list, scrolled back to the start on demand.
 */
interface Scrollable {
    fun resetScroll()
}
