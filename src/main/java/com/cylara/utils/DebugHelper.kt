package com.cylara.utils

/**
 * Debug messages posted on the event bus by the analytics and ad components.
 */
object DebugHelper {
    class MessageEvent(val message: String)
}
