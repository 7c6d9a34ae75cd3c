/*
 * Carries the playback type plus the success and error callbacks that session creation invokes.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.playout.CommonPlaybackType

internal class SessionWrapperObserver(
    private val playbackType: CommonPlaybackType,
    val onSuccess: (SessionWrapperInterface) -> Unit,
    val onError: (Throwable) -> Unit
)
