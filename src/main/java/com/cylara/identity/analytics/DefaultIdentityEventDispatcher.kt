/*
 * Sends identity page, click and error analytics through an MParticleLogger, stamping each event
 * with one shared AuthenticationEventParams value. The constructor seeds that value, while init
 * and subclasses replace it with modified copies. Every send reads whatever value is current at
 * call time, so init must run before the first event for the referrer fields to be included.
 */
package com.cylara.identity.analytics

import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName

open class DefaultIdentityEventDispatcher(
    private val eventLogger: MParticleLogger,
    page: PageName?
) : IdentityEventDispatcher {

    /**
     * Defaults to the authentication fork page and a Launch open type when no page is given.
     */
    var authenticationArguments =
        AuthenticationEventParams(page = page ?: PageName.AUTHENTICATION_FORK, openType = OpenType.Launch)

    fun init(registrationReferrer: String, openType: OpenType, referringPage: String) {
        authenticationArguments =
            authenticationArguments.copy(
                registrationReferrer = registrationReferrer,
                openType = openType,
                referringPage = referringPage
            )
    }

    override fun sendPageLoaded() {
        eventLogger.pageLoaded(authenticationArguments)
    }

    override fun sendClickEvent(clickLocation: ClickLocation, vararg args: Any?) {
        eventLogger.clickAction(clickLocation, authenticationArguments, *args)
    }

    override fun logError(
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String?
    ) {
        eventLogger.logError(authenticationArguments, description, errorType, errorSystem, zeroBounceStatus)
    }
}
