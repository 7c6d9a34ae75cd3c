/*
 * Builds a video-on-demand analytics session through the injected factory, always giving the
 * observer the Vod playback type. On success, the wrapper is stored on the base session before
 * onSuccess is called, and errors go to onError.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import org.kodein.di.DI
import org.kodein.di.instance

internal class VelnoDexSessionVod(
    private val properties: VelnoDexSessionProperties,
    injector: DI,
) : VelnoDexSession() {

    private val sessionWrapperFactory: SessionWrapperFactoryInterface by injector.instance()

    private var sessionWrapperObserver: SessionWrapperObserver? = null

    override fun createNativeSession(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ): String? {
        sessionWrapperFactory.createWrappedSessionVod(
            properties,
            SessionWrapperObserver(CommonPlaybackType.Vod, { sessionWrapper ->
                this.sessionWrapper = sessionWrapper
                onSuccess()
            }, { error -> onError(error) }).also { sessionWrapperObserver = it }
        )

        // Unlike the live session, this discards the factory's result and returns no identifier.
        return null
    }
}
