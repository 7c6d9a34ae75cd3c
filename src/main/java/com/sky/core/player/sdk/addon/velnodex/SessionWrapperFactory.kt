/*
 * Resolves the injected session factory wrapper and turns its results into what callers need: a
 * player URL for live, with errors routed to the observer, and a plain pass-through for VoD.
 */
package com.sky.core.player.sdk.addon.velnodex

import org.kodein.di.DI
import org.kodein.di.instance

internal class SessionWrapperFactory(kodein: DI): SessionWrapperFactoryInterface {
    /**
     * Resolved from the DI container on first access through the Kodein delegate, not at
     * construction.
     */
    val sessionFactoryWrapper: SessionFactoryWrapperInterface by kodein.instance()

    override fun createWrappedSessionLive(
        properties: VelnoDexSessionProperties,
        sessionWrapperObserver: SessionWrapperObserver
    ): String? =
        sessionFactoryWrapper.createForLive(properties, sessionWrapperObserver)?.playerUrl
        ?: run {
            // Reached when the factory or its playerUrl is null: the observer hears onError and
            // the caller gets null.
            sessionWrapperObserver.onError(Throwable("Error creating native YS session"))
            null
        }

    override fun createWrappedSessionVod(
        properties: VelnoDexSessionProperties,
        sessionWrapperObserver: SessionWrapperObserver
    ) {
        sessionFactoryWrapper.createForVoD(properties, sessionWrapperObserver)
    }
}
