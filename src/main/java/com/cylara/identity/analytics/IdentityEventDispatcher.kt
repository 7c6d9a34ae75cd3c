/*
 * Declares the analytics events that identity screens emit, leaving the payload details to
 * implementations.
 */
package com.cylara.identity.analytics

import com.cylara.identity.EventInterface
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType

/**
 * This interface separates event definitions from implementation.
 *
 * For example, when a page is loaded, it calls sendPageLoaded,
 * and the implementation class provides all the mParticle details.
 */
interface IdentityEventDispatcher {

    fun sendPageLoaded()

    fun sendClickEvent(clickLocation: ClickLocation, vararg args: Any?)
    /**
     * Convenience overload that forwards only the event's name as the single extra argument to the
     * vararg form.
     */
    fun sendClickEvent(clickLocation: ClickLocation, eventType: EventInterface) {
        sendClickEvent(clickLocation, eventType.getEventName())
    }

    /**
     * zeroBounceStatus defaults to null, so callers outside email validation can omit it.
     */
    fun logError(
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String? = null
    )

}
