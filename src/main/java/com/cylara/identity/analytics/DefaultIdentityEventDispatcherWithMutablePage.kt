/*
 * Adds page switching to the default dispatcher, so one dispatcher can follow a flow across
 * screens.
 */
package com.cylara.identity.analytics

import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.PageName

class DefaultIdentityEventDispatcherWithMutablePage(
    eventLogger: MParticleLogger,
    page: PageName? = null
) : DefaultIdentityEventDispatcher(eventLogger, page), IdentityEventDispatcherWithMutablePage {
    override fun setPage(page: PageName) {
        // Keeps the referrer, referring page and open type; only the page changes for later
        // events.
        authenticationArguments = authenticationArguments.copy(page = page)
    }
}
