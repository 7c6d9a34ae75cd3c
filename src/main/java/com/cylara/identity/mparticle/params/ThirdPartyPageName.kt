/*
 * Maps each third-party provider to the page name of its confirmation screen. The when has no else
 * branch, so adding a provider will not compile until it is mapped here.
 */
package com.cylara.identity.mparticle.params

import com.cylara.identity.model.ThirdPartyType

internal val ThirdPartyType.asPageName: PageName
    get() = when (this) {
        ThirdPartyType.FACEBOOK -> PageName.FACEBOOK_CONFIRMATION
        ThirdPartyType.APPLE -> PageName.APPLE_CONFIRMATION
        ThirdPartyType.GOOGLE -> PageName.GOOGLE_CONFIRMATION
    }
