/*
 * Forwards every call and state read to a CreateNewPasswordCoordinator, while analytics events go
 * through a DefaultIdentityEventDispatcher bound to the CREATE_NEW_PASSWORD page.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.coordinators.CreateNewPasswordCoordinator
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.PageName
import kotlinx.coroutines.launch

class CreateNewPasswordViewModel(
    private val eventLogger: MParticleLogger,
    private val coordinator: CreateNewPasswordCoordinator
) : ViewModel(), IdentityEventDispatcher by DefaultIdentityEventDispatcher(
    eventLogger,
    PageName.CREATE_NEW_PASSWORD
) {
    fun init(token: String, code: String) {
        coordinator.init(token, code)
    }

    /**
     * These getters re-read the coordinator's property on each access instead of keeping a copy
     * taken at construction.
     */
    val passwordState get() = coordinator.passwordState
    val state get() = coordinator.state

    fun validatePassword(password: String) {
        coordinator.validatePassword(password)
    }

    fun createNewPassword(password: String) {
        // Launches the suspending call in viewModelScope, so it is cancelled when the view model
        // is cleared.
        viewModelScope.launch {
            coordinator.createNewPassword(password)
        }
    }
}
