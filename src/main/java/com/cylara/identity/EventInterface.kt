package com.cylara.identity

/** Something a click event can name, as extra detail. */
interface EventInterface {
    fun getEventName(): String
}
