package com.cylara.identity.vppa

import kotlinx.coroutines.flow.StateFlow

/** The video privacy (VPPA) consent on the sign-in screens. */
interface IdentityVPPA {
    val isVPPAFeatureEnabled: Boolean
    val isVPPAValidForSubmit: StateFlow<Boolean>
    fun onVPPACheckChanged(value: Boolean)
}
