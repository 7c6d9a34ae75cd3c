/*
 * Relays profile auth results from the settings view model's flow into the fragment. Loading only
 * logs. Error and Unauthenticated record UNAUTHENTICATED, and Authenticated records AUTHENTICATED.
 * Only Authenticated and Unauthenticated switch the visible profile rows.
 */
package com.cylara.settings

import com.cylara.analytics.IdentityAuthenticationState
import com.cylara.identity.coordinators.UserProfileResult
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector

internal class AuthStateCollector(private val fragment: GeneralSettingsFragment) : FlowCollector<UserProfileResult> {
    /**
     * On Error the profile rows keep their current visibility; only the analytics identity state
     * changes.
     */
    override suspend fun emit(authed: UserProfileResult) {
        when (authed) {
            is UserProfileResult.Loading -> {
                NBCLog.d("GeneralSettingsFragment", "Auth status: Loading")
            }
            is UserProfileResult.Error -> {
                NBCLog.d("GeneralSettingsFragment", "Auth status: Error")
                fragment.saveIdentityState(IdentityAuthenticationState.UNAUTHENTICATED)
            }
            is UserProfileResult.Authenticated -> {
                fragment.setupProfileVisibility(true)
                fragment.saveIdentityState(IdentityAuthenticationState.AUTHENTICATED)
            }
            is UserProfileResult.Unauthenticated -> {
                fragment.setupProfileVisibility(false)
                fragment.saveIdentityState(IdentityAuthenticationState.UNAUTHENTICATED)
            }
        }
    }
}
