/*
 * Creates wrapped sessions: live yields the player URL or null, while VoD returns nothing and
 * reports only via the observer callbacks.
 */
package com.sky.core.player.sdk.addon.velnodex

internal interface SessionWrapperFactoryInterface {
    fun createWrappedSessionLive(
        properties: VelnoDexSessionProperties,
        sessionWrapperObserver: SessionWrapperObserver
    ): String?

    fun createWrappedSessionVod(
        properties: VelnoDexSessionProperties,
        sessionWrapperObserver: SessionWrapperObserver
    )
}
