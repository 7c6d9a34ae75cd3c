/*
 * Relays the reset-password email input and the send request to a ResetPasswordCoordinator, with
 * analytics going to a dispatcher whose page starts as RESET_PASSWORD and can be changed.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.coordinators.ResetPasswordCoordinator
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.PageName
import kotlinx.coroutines.launch

class ResetPasswordViewModel(
    private val eventLogger: MParticleLogger,
    private val coordinator: ResetPasswordCoordinator
) : ViewModel(), IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(
    eventLogger,
    PageName.RESET_PASSWORD
) {

    /**
     * Unlike getters, these are read once at construction, so they keep pointing at the objects
     * the coordinator exposed at that time.
     */
    val email = coordinator.email
    val state = coordinator.state
    val emailState = coordinator.emailState

    fun setEmail(value: String) {
        coordinator.setEmail(value)
    }

    fun resetPassword() {
        viewModelScope.launch {
            coordinator.sendResetPasswordEmail()
        }
    }
}
