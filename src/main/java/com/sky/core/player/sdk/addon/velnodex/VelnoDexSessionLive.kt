/*
 * Builds a live analytics session by passing the properties and an observer to the injected
 * factory. On success, the observer stores the wrapper on the base session and then calls
 * onSuccess. Errors go to onError, and the factory's result is returned unchanged.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import org.kodein.di.DI
import org.kodein.di.instance

internal class VelnoDexSessionLive(
    private var commonPlaybackType: CommonPlaybackType,
    private val properties: VelnoDexSessionProperties,
    injector: DI,
) : VelnoDexSession() {

    private val sessionWrapperFactory: SessionWrapperFactoryInterface by injector.instance()

    private var sessionWrapperObserver: SessionWrapperObserver? = null

    override fun createNativeSession(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit,
    ): String? {
        return sessionWrapperFactory.createWrappedSessionLive(
            properties,
            SessionWrapperObserver(commonPlaybackType, { sessionWrapper ->
                this.sessionWrapper = sessionWrapper
                onSuccess()
            }, { error -> onError(error) }).also { sessionWrapperObserver = it }
        )
    }
}
