package com.cylara.identity.viewmodels

import androidx.lifecycle.viewModelScope
import com.cylara.identity.analytics.DefaultIdentityEventDispatcher
import com.cylara.identity.analytics.IdentityEventDispatcher
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.ext.and
import com.cylara.identity.helpers.getPasswordOk
import com.cylara.identity.model.DataInputPage
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Event dispatch and VPPA handling are delegated, and the VPPA delegate shares the remote config
 * given to the base class.
 */
class CreateProfileWithEmailViewModel(
    private val loginCoordinator: LoginViewCoordinator,
    private val eventLogger: MParticleLogger,
    remoteConfigDataSource: RemoteConfigDataSource,
) : DataInputViewModel(DataInputPage.FIRST_PARTY_CREATE_PROFILE, null, remoteConfigDataSource = remoteConfigDataSource),
    IdentityEventDispatcher by DefaultIdentityEventDispatcher(eventLogger, PageName.REGISTRATION_WITH_EMAIL),
    IdentityVPPA by DefaultIdentityVPPA(remoteConfigDataSource) {

    init {
        // Forward input VPPA events to and respond to state updates from child VM
        onVPPAAttach(viewModelScope)
    }

    /** @return User-input email address */
    val email = MutableStateFlow("")

    /** @return User-input password */
    val password = MutableStateFlow("")

    /** @return [State] to determine whether agreement is checked for submission */
    val isAgreementChecked = MutableStateFlow(false)

    /** @return Indicate whether associated [email] is being input by user and if so, if the resulting state is erroneous */
    val emailState get() = loginCoordinator.emailState

    /** @return Indicate whether associated [password] is being input by user and if so, if the resulting state is erroneous */
    val passwordState get() = loginCoordinator.passwordState

    /**
     * Like emailState and passwordState, this reads from the coordinator on every access, so the
     * view model keeps no copy of its own.
     */
    val uiState get() = loginCoordinator.uiState

    /** @return Collection of top-level [State] values to determine whether submission should be allowed */
    val isSubmitButtonEnabled = combine(
        emailState.map { it.isValid },
        passwordState,
    ) { emailOk, passwordResponse ->
        emailOk && getPasswordOk(passwordResponse)
    }.combine(
        isFirstPartyDataValidForSubmit,
        ::and,
    ).combine(
        isAgreementChecked,
        ::and,
    ).combine(
        isVPPAValidForSubmit,
        ::and,
    ).stateIn(viewModelScope, SharingStarted.Lazily, false)

    init {
        // Notify coordinator when fields are updated
        email.onEach {
            loginCoordinator.updateEmail(it)
        }.launchIn(viewModelScope)

        // Password updates carry the current email too, so the coordinator gets the latest pair
        // whenever either field changes. Each collector is launched into viewModelScope and stops
        // when the view model is cleared.
        password.combine(email) { pw, em -> pw to em }.onEach { (pw, em) ->
            loginCoordinator.updatePassword(pw, em)
        }.launchIn(viewModelScope)
    }

    /** Sends a registration request to the backend to validate user's input and create a user profile if successful */
    fun register() {
        // The request runs in viewModelScope, so it is cancelled if the view model is cleared
        // first. The field values are read once at launch, so edits made after submission are not
        // sent.
        viewModelScope.launch {
            loginCoordinator.register(
                authenticationArguments,
                email.value,
                password.value,
                firstName = firstName.value,
                lastName = lastName.value,
                gender = gender.value,
                yearOfBirth = yearOfBirth.value,
                zipCode = zipCode.value,
                enableBoldProductOffers = vppaCheckbox.value
            )
        }
    }

    /**
     * Detach VPPA after the base cleanup; it undoes the attach made in the first init block.
     */
    override fun onCleared() {
        super.onCleared()
        onVPPADetach()
    }

    /**
     * Only the email's value at call time is checked. Every call starts a new check, with no
     * debounce or cancel of an earlier one.
     */
    fun remoteEmailCheck() {
        viewModelScope.launch {
            loginCoordinator.remoteEmailCheck(email.value)
        }
    }
}
