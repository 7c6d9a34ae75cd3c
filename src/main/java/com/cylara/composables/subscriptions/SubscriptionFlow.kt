/*
 * Names the four subscription journeys, each tied to a string value; fromValue maps a string back
 * to its entry, or null when none matches.
 */
package com.cylara.composables.subscriptions

enum class SubscriptionFlow(val value: String) {
    FirstInstall("firstInstall"),

    FreeToRegistered("freeToRegistered"),

    FreeToSubscribed("freeToSubscribed"),

    RegisteredToSubscribed("registeredToSubscribed"),
    ;

    companion object {
        fun fromValue(value: String): SubscriptionFlow? {
            return entries.firstOrNull { it.value == value }
        }
    }
}
