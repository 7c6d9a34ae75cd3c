package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.internal.data.CommonPlayerState
import com.sky.core.player.sdk.addon.conviva.data.NativeConvivaKeys

/**
 * The when covers every CommonPlayerState, so adding a new state fails compilation until it is
 * mapped here.
 */
fun CommonPlayerState.toConvivaPlayerState(): String = when(this) {
    CommonPlayerState.BUFFERING -> NativeConvivaKeys.PLAYER_STATE_BUFFERING
    CommonPlayerState.PLAYING -> NativeConvivaKeys.PLAYER_STATE_PLAYING
    CommonPlayerState.PAUSED -> NativeConvivaKeys.PLAYER_STATE_PAUSED
    CommonPlayerState.STOPPED -> NativeConvivaKeys.PLAYER_STATE_STOPPED
    CommonPlayerState.UNKNOWN -> NativeConvivaKeys.PLAYER_STATE_UNKNOWN
}
