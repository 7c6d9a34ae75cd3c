/*
 * Maps each third-party provider to its SignInType. The when has no else branch, so every provider
 * needs an entry.
 */
package com.cylara.identity.mparticle.params

import com.cylara.identity.model.ThirdPartyType

internal val ThirdPartyType.asSignInType: SignInType
    get() = when (this) {
        ThirdPartyType.FACEBOOK -> SignInType.Facebook
        ThirdPartyType.APPLE -> SignInType.Apple
        ThirdPartyType.GOOGLE -> SignInType.Google
    }
