/*
 * Backs the profile form shown when signing up with a third-party provider. The form fields and
 * their validity come from the DataInputViewModel base, and this class adds an agreement checkbox.
 * The submit state combines that checkbox with first-party data validity and the VPPA state. Each
 * register call sends the provider token and the current field values to the coordinator. VPPA
 * handling is attached on construction and detached in onCleared.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.ext.and
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Event dispatching is delegated to a default dispatcher built on the same eventLogger, and VPPA
 * behaviour is delegated to a default built on the same remote config source.
 */
class ThirdPartyCreateProfileViewModel(
    private val coordinator: LoginViewCoordinator,
    private val eventLogger: MParticleLogger,
    remoteConfigDataSource: RemoteConfigDataSource,
) : DataInputViewModel(
    DataInputPage.THIRD_PARTY_CREATE_PROFILE,
    null,
    remoteConfigDataSource,
), IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(eventLogger), IdentityVPPA by DefaultIdentityVPPA(remoteConfigDataSource) {

    init {
        // Runs in viewModelScope, which is cancelled when the ViewModel is cleared; onVPPADetach
        // in onCleared is the matching teardown.
        onVPPAAttach(viewModelScope)
    }

    /**
     * Exposes the coordinator's state as is, so the results of the registration calls below
     * surface through it.
     */
    val uiState = coordinator.uiState
    /**
     * Starts false, so the submit button is disabled until the user checks the agreement.
     */
    val isAgreementChecked = MutableStateFlow(false)

    // Enabled only when the agreement is checked, first-party data is valid and the VPPA state allows submitting
    val isSubmitButtonEnabled = isAgreementChecked
        .combine(isFirstPartyDataValidForSubmit, ::and)
        .combine(isVPPAValidForSubmit, ::and)

    override fun onCleared() {
        super.onCleared()
        onVPPADetach()
    }

    /**
     * Only the Apple path forwards an email. The field values are read inside the launched
     * coroutine, and the VPPA checkbox is sent as isSubscribed.
     */
    fun registerApple(idToken: String, email: String) {
        viewModelScope.launch {
            coordinator.registerApple(
                authenticationArguments = authenticationArguments,
                idToken = idToken,
                email = email,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                isSubscribed = vppaCheckbox.value,
            )
        }
    }

    /**
     * Same as registerApple but without an email.
     */
    fun registerFacebook(idToken: String) {
        viewModelScope.launch {
            coordinator.registerFacebook(
                authenticationArguments = authenticationArguments,
                idToken = idToken,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                isSubscribed = vppaCheckbox.value,
            )
        }
    }

    /**
     * Same field mapping as registerFacebook, sent to the coordinator's Google registration.
     */
    fun registerGoogle(idToken: String) {
        viewModelScope.launch {
            coordinator.registerGoogle(
                authenticationArguments = authenticationArguments,
                idToken = idToken,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                isSubscribed = vppaCheckbox.value,
            )
        }
    }
}
