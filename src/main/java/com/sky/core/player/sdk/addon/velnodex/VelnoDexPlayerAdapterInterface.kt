/*
 * Declares the player-side Velnodex contract: state changes with position, timed metadata,
 * position updates, attaching a session and exposing the underlying adapter source.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.addon.common.playout.CommonTimedMetaData

interface VelnoDexPlayerAdapterInterface {

    fun onStateChanged(state: CommonPlayerState, position: Int)

    fun playerAdapterSource(): VelnoDexPlayerAdapterSourceInterface

    fun setVelnoDexSession(session: VelnoDexSessionInterface)

    fun updatePlayerPosition(position: Int)

    fun onTimedMetaData(timedMetaData: CommonTimedMetaData)

}
