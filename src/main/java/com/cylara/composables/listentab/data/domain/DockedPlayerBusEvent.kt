/*
 * A closed set of docked-player events: start, stop, and cast-connection changes with a connected
 * flag.
 */
package com.cylara.composables.listentab.data.domain

sealed interface DockedPlayerBusEvent {
    object Start : DockedPlayerBusEvent
    object Stop : DockedPlayerBusEvent
    data class CastConnected(val isConnected: Boolean) : DockedPlayerBusEvent
}
