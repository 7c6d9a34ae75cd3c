/*
 * Closed set of player events; CastConnected carries a connection flag, and sealing lets
 * when-expressions check them exhaustively.
 */
package com.cylara.composables.audiostreams.data.domain

sealed interface DockedPlayerBusEvent {
    object Start : DockedPlayerBusEvent
    object Stop : DockedPlayerBusEvent
    data class CastConnected(val isConnected: Boolean) : DockedPlayerBusEvent
}
