/*
 * Turns native session creation into wrappers: each call gives the library a callback that casts
 * the delivered payload to a live or non-linear session, wraps it and passes it to the observer's
 * onSuccess.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.velnodex.android.hls.analytic.Session
import com.velnodex.android.hls.analytic.SessionFactory
import com.velnodex.android.hls.analytic.SessionLive
import com.velnodex.android.hls.analytic.SessionNonLinear

internal class SessionFactoryWrapper : SessionFactoryWrapperInterface {

    override fun createForLive(
        properties: VelnoDexSessionProperties,
        observer: SessionWrapperObserver
    ): SessionFactory? = SessionFactory.create({
            observer.onSuccess(SessionWrapperLive(it.payload as SessionLive))
        }, properties, Session.PlaybackMode.LIVE
    )


    override fun createForVoD(
        properties: VelnoDexSessionProperties,
        observer: SessionWrapperObserver
    ) {
        // Only the callback carries the result; whatever create returns is dropped, unlike the
        // live path.
        SessionNonLinear.create({
            observer.onSuccess(SessionWrapperVod(it.payload as SessionNonLinear))
        }, properties)
    }
}
