/*
 * Abstracts native session creation so it can be injected; live creation returns the native
 * factory, while VoD reports only through the observer.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.velnodex.android.hls.analytic.SessionFactory

internal interface SessionFactoryWrapperInterface {
    fun createForLive(
        properties: VelnoDexSessionProperties,
        observer: SessionWrapperObserver
    ): SessionFactory?
    fun createForVoD(properties: VelnoDexSessionProperties, observer: SessionWrapperObserver)
}
