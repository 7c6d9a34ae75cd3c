/*
 * Backs a login and registration screen by holding the typed email and password, deriving a
 * submit-enabled flag, and forwarding login, registration, email checks and Apple, Facebook and
 * Google sign-in to the coordinators inside viewModelScope. Event logging and VPPA consent state
 * come through interface delegation to default implementations built from the logger and the
 * remote config source. The VPPA helper is attached in init and detached in onCleared. Every auth
 * call passes authenticationArguments and the current vppaCheckbox value along.
 */
package com.cylara.identity.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.facebook.CallbackManager
import com.cylara.identity.analytics.DefaultIdentityEventDispatcherWithMutablePage
import com.cylara.identity.analytics.IdentityEventDispatcherWithMutablePage
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.OpenType
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.vppa.DefaultIdentityVPPA
import com.cylara.identity.vppa.IdentityVPPA
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LoginViewModel(
    override val coordinator: LoginViewCoordinator,
    override val thirdPartyAuthCoordinator: ThirdPartyAuthCoordinator,
    private val eventLogger: MParticleLogger,
    private val remoteConfigDataSource: RemoteConfigDataSource
): ViewModel(), LoginViewModelInterface, IdentityEventDispatcherWithMutablePage by DefaultIdentityEventDispatcherWithMutablePage(eventLogger), IdentityVPPA by DefaultIdentityVPPA(remoteConfigDataSource) {

    /**
     * Created once per view model, so the same Facebook callback manager outlives configuration
     * changes.
     */
    override val callbackManager: CallbackManager = CallbackManager.Factory.create()

    val userName = MutableStateFlow("")
    val password = MutableStateFlow("")

    init {
        // Passing viewModelScope ties the VPPA helper's work to this view model's lifetime.
        onVPPAAttach(viewModelScope)
    }

    /**
     * Any email state other than Valid maps to false.
     */
    val isEmailValid = coordinator.emailStateLogin.map {
        return@map it is EmailEntryViewState.Valid
    }

    val isPasswordValid = coordinator.passwordStateLogin.map {
        return@map it is PasswordEntryViewState.Valid
    }

    /**
     * True only when email, password and VPPA all report true, so a valid email and password with
     * VPPA false still gives false. Lazily starts collecting at the first subscriber and then
     * keeps collecting until viewModelScope is cancelled. It reads false until the upstream flows
     * emit.
     */
    override val isSubmitButtonEnabled: StateFlow<Boolean> = combine(
        combine(
            flow = isEmailValid,
            flow2 = isPasswordValid,
            transform = { isEmailValid, isPasswordValid -> isEmailValid && isPasswordValid }
        ),
        flow2 = isVPPAValidForSubmit,
        transform = { isEmailPasswordEntriesValid, isVppaValid -> isEmailPasswordEntriesValid && isVppaValid }
    ).stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * Each remote config flag is read on first access and then cached, so later config changes are
     * not seen by this instance.
     */
    override val isAppleAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isAppleAuthenticationEnabled()
    }

    override val isFacebookAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isFacebookAuthenticationEnabled()
    }

    override val isGoogleAuthenticationEnabled: Boolean by lazy {
        remoteConfigDataSource.isGoogleAuthenticationEnabled()
    }

    override val isFirstPartyDataInputEnabled: Boolean by lazy {
        remoteConfigDataSource.isFirstPartyDataInputFlowEnabled()
    }

    override val firstPartyDataConfiguration: List<EnablePartyDataOption> by lazy {
        remoteConfigDataSource.firstPartyDataInputConfiguration()
    }

    override val isPasswordResetEnabled: Boolean by lazy {
        remoteConfigDataSource.isPasswordResetEnabled()
    }

    /**
     * Runs the delegated three-argument init first, then sets the page name.
     */
    override fun init(pageName: PageName, registrationReferrer: String, openType: OpenType, referringPage: String) {
        init(registrationReferrer, openType, referringPage)
        setPage(pageName)
    }

    /**
     * The coroutine is cancelled if the view model is cleared. The VPPA value is read when it
     * runs, not when login is called.
     */
    override fun login(email: String, password: String) {
        viewModelScope.launch {
            coordinator.login(email, password, authenticationArguments, vppaCheckbox.value)
        }
    }

    /**
     * A null email is passed through unchanged.
     */
    override fun continueWithApple(idToken: String, email: String?) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithApple(idToken, email, authenticationArguments, vppaCheckbox.value)
        }
    }

    override fun continueWithFacebook(idToken: String, email: String?) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithFacebook(idToken, email, authenticationArguments, vppaCheckbox.value)
        }
    }

    override fun continueWithGoogle(idToken: String, email: String?) {
        viewModelScope.launch {
            thirdPartyAuthCoordinator.continueWithGoogle(idToken, email, authenticationArguments, vppaCheckbox.value)
        }
    }

    /**
     * All whitespace is stripped, so " a b " becomes "ab". An empty string clears the field, while
     * input that is only whitespace is ignored.
     */
    override fun updateUserName(userName: String) {
        val filtered = userName.filterNot { it.isWhitespace() }
        // Input made only of whitespace leaves the current value unchanged
        if (filtered.isEmpty() && userName != "") return
        this.userName.value = filtered
    }

    /**
     * Follows the same rule as the user name, so "pa ss" is stored as "pass".
     */
    override fun updatePassword(password: String) {
        val filtered = password.filterNot { it.isWhitespace() }
        // Input made only of whitespace leaves the current value unchanged
        if (filtered.isEmpty() && password != "") return
        this.password.value = filtered
    }

    /**
     * Unlike login, the arguments come first here and VPPA is passed by name.
     */
    override fun register(email: String, password: String) {
        viewModelScope.launch {
            coordinator.register(authenticationArguments, email, password,
                vppaAccepted = vppaCheckbox.value)
        }
    }

    override fun remoteEmailCheck(email: String) {
        viewModelScope.launch {
            coordinator.remoteEmailCheck(email)
        }
    }

    /**
     * Logs synchronously on the caller's thread, using the current authenticationArguments.
     */
    override fun sendPageLoaded() {
        eventLogger.pageLoaded(authenticationArguments)
    }

    override fun logError(description: String, errorType: ErrorType, errorSystem: ErrorSystem, zeroBounceStatus: String?) {
        eventLogger.logError(authenticationArguments, description, errorType, errorSystem, zeroBounceStatus)
    }

    /**
     * Detaches the VPPA helper after the base cleanup has run.
     */
    override fun onCleared() {
        super.onCleared()
        onVPPADetach()
    }
}
