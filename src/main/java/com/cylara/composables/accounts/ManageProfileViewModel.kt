/*
 * View model for a profile-management screen. It loads the signed-in user's profile and
 * subscriptions into one ViewState flow, runs edits (first name, email, password), passcode
 * requests, sign-out and account deletion, and sends one-shot navigation signals through an events
 * flow. Edit methods first mark updatedField as updating, then handleFieldUpdate collects a
 * use-case flow and writes the outcome back into updatedField. The state flow, the profile-load
 * job and the resend-cooldown job are shared across these calls. The use cases are built lazily
 * from the repository and an IO dispatcher that Koin resolves.
 */
package com.cylara.composables.accounts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.isSubscribed
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.SubscriptionDetail
import com.cylara.model.structures.toSubscriptionDetail
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.usecases.RequestPasscodeUseCase
import com.cylara.usecases.UpdateEmailUseCase
import com.cylara.usecases.UpdateEmailWithOtpUseCase
import com.cylara.usecases.UpdatePasswordUseCase
import com.cylara.usecases.UpdateProfileUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class ManageProfileViewModel(
    private val repository: BedrockRepository,
    private val socialAuth: SocialAuth,
    private val analytics: NBCAnalytics,
) : ViewModel(), KoinComponent {
    companion object

    /**
     * One-shot signals for the UI, delivered through events rather than state, so that each one is
     * handled once instead of being replayed.
     */
    interface Event {
        data object Back : Event
        data object Close : Event
        data class ConfirmWithEmail(val email: String) : Event
        data class ConfirmWithPassword(val email: String) : Event
        data class Update(val field: FieldUpdate) : Event
        data class UpdateComplete(private val field: FieldUpdate) : Event
        data class Navigation(val screen: ProfileManagementScreen) : Event
    }

    enum class FieldUpdate {
        Firstname, Email, Password, None
    }

    /**
     * Outcome of the most recent field operation. lastUpdated names the edited field, and it is
     * None for passcode requests and account deletion.
     */
    data class UpdateFieldState(
        val isUpdating: Boolean = false,
        val hasError: Boolean = false,
        val lastUpdated: FieldUpdate = FieldUpdate.None,
        val error: Throwable? = null,
    )

    data class ViewState(
        val isLoading: Boolean = false,
        val hasError: Boolean = false,
        val email: String = "",
        val isSubscribed: Boolean = false,
        val firstname: String = "",
        val platform: String = "",
        val isSocial: Boolean = false,
        val isVerified: Boolean = false,
        val subscriptions: List<SubscriptionDetail> = emptyList(),
        val isSigningOut: Boolean = false,
        val updatedField: UpdateFieldState = UpdateFieldState(),
        val resendCooldown: Int = 0,
    )

    /**
     * The running getUser load, which is cancelled when a newer load starts or the view model is
     * cleared.
     */
    private var job: Job? = null
    /**
     * The running resend countdown; each successful passcode request replaces it.
     */
    private var cooldownJob: Job? = null
    /**
     * With replay 0, an event emitted while nobody collects is dropped, not stored. The one-slot
     * buffer lets emit return without waiting for a slow collector.
     */
    internal val _events = MutableSharedFlow<Event>(replay = 0, extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    internal val _state = MutableStateFlow(ViewState())
    /**
     * onStart runs each time sharing begins again after having no subscribers, and it resets
     * isLoading and hasError. WhileSubscribed() with no timeout stops the upstream as soon as the
     * last subscriber leaves. Until the upstream emits, readers see ViewState(isLoading = true).
     */
    val state = _state.onStart {
        _state.update { state ->
            state.copy(isLoading = true, hasError = false)
        }
    }.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(), ViewState(isLoading = true)
    )

    /**
     * Resolved from Koin by the "IO" qualifier. Each lazy use case below reads it on its first
     * use.
     */
    private val dispatcher: CoroutineDispatcher by inject(named("IO"))
    private val requestPasscodeUseCase by lazy { RequestPasscodeUseCase(repository, dispatcher) }
    private val updateEmailUseCase by lazy { UpdateEmailUseCase(repository, dispatcher) }
    private val updateEmailWithOtpUseCase by lazy { UpdateEmailWithOtpUseCase(repository, dispatcher) }
    private val updateProfileUseCase by lazy { UpdateProfileUseCase(repository, dispatcher) }
    private val updatePasswordUseCase by lazy { UpdatePasswordUseCase(repository, dispatcher) }

    /**
     * Logs each emission of purchasesWithSubscriptions for the lifetime of viewModelScope.
     */
    init {
        SubscriptionManager.purchasesWithSubscriptions.onEach { purchases ->
            NBCLog.i("MANAGE_PROFILE", "purchasesWithSubscriptions -> $purchases")
        }.launchIn(viewModelScope)
    }

    /**
     * The steps run in order inside one coroutine: refresh entitlements, fetch subscriptions, and
     * query active purchases, which are only logged. Then the first profile emission is read, with
     * forceProfileUpdate passed through to the repository.
     */
    fun getUser(forceProfileUpdate: Boolean) {
        _state.update { it.copy(isLoading = true, hasError = false) }
        // The previous load is cancelled, so only the newest call can publish.
        job?.cancel()
        job = viewModelScope.launch {

            val refreshed = repository.refreshEntitlements()
            val subscriptions = repository.getUserSubscriptions().map { it.toSubscriptionDetail() }
            val activePurchases = SubscriptionManager.queryActiveSubscriptions()
            val activePurchasesText = activePurchases.joinToString("\n\t\t") { "  - ${it.products}" }
            NBCLog.i("MANAGE_PROFILE", "getUser -> refreshed: $refreshed, subscriptions: $subscriptions,\n\tactivePurchases: $activePurchasesText")

            // A profile-flow error is logged and swallowed, so the flow completes empty and
            // firstOrNull yields null rather than throwing.
            val userSessionProfile = repository.getUserSessionProfileAsFlow(forceProfileUpdate)
                .catch { error -> NBCLog.i("MANAGE_PROFILE", "getUser -> profile error: $error") }
                .firstOrNull()

            val session = userSessionProfile?.session
            val bedrockUser = session?.bedrockUser
            val profile = userSessionProfile?.profile

            // If the profile is missing, the state becomes isLoading false and hasError true, with
            // empty email, firstname and platform. The fetched subscriptions are still stored.
            _state.update {
                it.copy(
                    isLoading = false,
                    hasError = bedrockUser == null,
                    email = profile?.email ?: "",
                    isSubscribed = session?.isSubscribed() ?: false,
                    firstname = profile?.firstName ?: "",
                    platform = bedrockUser?.platform ?: "",
                    isSocial = bedrockUser?.platform in BedrockRepository.SOCIAL_PLATFORMS,
                    isVerified = bedrockUser?.isEmailVerified ?: false,
                    subscriptions = subscriptions,
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        job?.cancel()
        job = null
    }

    /**
     * Sets isSigningOut before launching so the UI can react at once. Social sign-out runs only
     * when the repository reports success and the loaded state says the account is social.
     */
    fun onSignOut() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.SIGN_OUT.value)
        _state.update { it.copy(isSigningOut = true) }
        viewModelScope.launch {
            // runCatching turns an exception from signOut into a null response. The onSuccess
            // block runs only when signOut returned without throwing.
            val response = runCatching {
                repository.signOut()
            }.onSuccess {
                if (it?.success == true) {
                    analytics.trackLogout()
                    if (_state.value.isSocial) {
                        // The platform is read again from the repository. Only "google" triggers a
                        // social sign-out; "apple" and any other value do nothing.
                        val user = runCatching { repository.getUser() }.getOrNull()
                        when (user?.platform) {
                            "google" -> socialAuth.socialSignOut()
                            "apple" -> Unit
                        }
                    }
                }
            }.getOrNull()
            NBCLog.i("MANAGE_PROFILE", "onSignOut -> $response")
            // A null response or a success flag that is not true counts as an error. Close is
            // emitted whether or not sign-out succeeded.
            _state.update {
                it.copy(hasError = response?.success != true, isSigningOut = false)
            }
            _events.emit(Event.Close)
        }
    }

    fun onDeleteAccount() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.DELETE_ACCOUNT.value)
        viewModelScope.launch {
            _events.emit(Event.Navigation(ProfileManagementScreen.DeleteAccount))
        }
    }

    /**
     * Records a click for each editable field (None records nothing), then emits Update so the UI
     * opens that field's editor.
     */
    fun onUpdateField(field: FieldUpdate) {
        when (field) {
            FieldUpdate.Firstname -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.EDIT_FIRST_NAME.value)
            FieldUpdate.Email -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.EDIT_EMAIL.value)
            FieldUpdate.Password -> NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.EDIT_PASSWORD.value)
            FieldUpdate.None -> Unit
        }
        viewModelScope.launch {
            _events.emit(Event.Update(field))
        }
    }

    fun clearErrorState() {
        _state.update { it.copy(hasError = false) }
    }

    /**
     * Deletes using the email already held in state, so getUser must have loaded it first. Any
     * exception counts as failure.
     */
    fun onCompleteDeleteAccount(passcode: String) {
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true, lastUpdated = FieldUpdate.None)) }
        viewModelScope.launch {
            val success = try {
                repository.deleteProfileWithOneTimeCode(_state.value.email, passcode)
            } catch (e: Exception) {
                false
            }
            _state.update {
                it.copy(
                    hasError = !success,
                    updatedField = it.updatedField.copy(isUpdating = false, lastUpdated = FieldUpdate.None)
                )
            }
            // On failure, the user stays on the screen with hasError set. Only after success are
            // social sessions signed out and the completion screen shown.
            if (!success) return@launch
            socialAuth.socialSignOut()
            _events.emit(Event.Navigation(ProfileManagementScreen.CompleteDeleteAccount))
        }
    }

    fun requestPasscode() {
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true, lastUpdated = FieldUpdate.None)) }
        // emitEvent is false, so no UpdateComplete follows a passcode request. The custom
        // updateState is called on both the success path and the exception path, and it starts the
        // resend cooldown only on success.
        handleFieldUpdate(
            flow = requestPasscodeUseCase(_state.value.email),
            field = FieldUpdate.None,
            logMessage = "requestPasscode",
            emitEvent = false,
        ) { success, error ->
            if (success) startResendCooldown()
            UpdateFieldState(isUpdating = false, hasError = !success, lastUpdated = FieldUpdate.None, error)
        }
    }

    /**
     * Sends the current email from state as the account to change, along with the new email and
     * the passcode.
     */
    fun updateEmailWithPasscode(newEmail: String, passcode: String) {
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true, lastUpdated = FieldUpdate.None)) }
        handleFieldUpdate(
            flow = updateEmailWithOtpUseCase(_state.value.email, newEmail, passcode),
            field = FieldUpdate.Email,
            logMessage = "updateEmailWithPasscode"
        )
    }

    fun updateEmailWithPassword(newEmail: String, password: String) {
        // Unlike the passcode-based updates, this keeps the previous lastUpdated while the request
        // is in flight.
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true)) }
        handleFieldUpdate(
            flow = updateEmailUseCase(_state.value.email, newEmail, password),
            field = FieldUpdate.Email,
            logMessage = "updateEmailWithPassword"
        )
    }

    fun updateFirstname(firstname: String) {
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true)) }
        handleFieldUpdate(
            flow = updateProfileUseCase(mapOf(ProfileField.FIRST_NAME.value to firstname)),
            field = FieldUpdate.Firstname,
            logMessage = "updateFirstname"
        )
    }

    fun updatePassword(email: String, oldPassword: String, newPassword: String) {
        _state.update { it.copy(updatedField = it.updatedField.copy(isUpdating = true, lastUpdated = FieldUpdate.None)) }
        handleFieldUpdate(
            flow = updatePasswordUseCase(email, oldPassword, newPassword),
            field = FieldUpdate.Password,
            logMessage = "updatePassword"
        )
    }

    /**
     * Each Result the flow emits updates updatedField. A failed Result gives success false and
     * carries its exception. If the flow throws, it goes to catch, which calls updateState(false,
     * error) and emits no event. For example, Result.failure(e) with field Email gives
     * UpdateFieldState(isUpdating = false, hasError = true, lastUpdated = Email, error = e). The
     * default updateState captures field from this call.
     */
    private fun handleFieldUpdate(
        flow: Flow<Result<Boolean>>,
        field: FieldUpdate,
        logMessage: String,
        emitEvent: Boolean = true,
        updateState: (Boolean, Throwable?) -> UpdateFieldState = { success, error ->
            UpdateFieldState(isUpdating = false, hasError = !success, lastUpdated = field, error = error)
        }
    ) {
        viewModelScope.launch {
            flow.catch { error ->
                NBCLog.i("MANAGE_PROFILE", "$logMessage -> error: $error")
                _state.update { it.copy(updatedField = updateState(false, error)) }
            }.collect { result ->
                val success = result.getOrDefault(false)
                NBCLog.i("MANAGE_PROFILE", "$logMessage -> $success")
                _state.update { it.copy(updatedField = updateState(success, result.exceptionOrNull())) }
                // UpdateComplete is emitted once for every successful emission, so a flow that
                // emits success twice sends two events.
                if (success && emitEvent) {
                    _events.emit(Event.UpdateComplete(field))
                }
            }
        }
    }

    fun onClose() {
        viewModelScope.launch {
            _events.emit(Event.Close)
        }
    }

    /**
     * Only the PASSWORD route asks for password confirmation; every other route confirms by email.
     */
    fun onUpdateEmail(email: String, route: UpdateEmailRoute) {
        viewModelScope.launch {
            val event = when (route) {
                UpdateEmailRoute.PASSWORD -> Event.ConfirmWithPassword(email)
                else -> Event.ConfirmWithEmail(email)
            }
            _events.emit(event)
        }
    }

    // Counts the passcode resend cooldown down once per second.
    private fun startResendCooldown() {
        // Cancelling first means a new passcode request restarts the count at 180 instead of
        // running two countdowns.
        cooldownJob?.cancel()
        cooldownJob = viewModelScope.launch {
            // The state shows 180 at once and 1 after 179 seconds; 0 is written after 180 seconds
            // in total.
            for (i in 180 downTo 1) {
                _state.update { it.copy(resendCooldown = i) }
                delay(1000L)
            }
            _state.update { it.copy(resendCooldown = 0) }
        }
    }

    /**
     * Steps of the deletion flow are driven by the screen: continue goes to the confirm screen,
     * verify goes to the passcode screen, and cancel goes back.
     */
    fun onContinueDeleteAccount() {
        viewModelScope.launch {
            _events.emit(Event.Navigation(ProfileManagementScreen.ConfirmDeleteAccount))
        }
    }

    fun onVerifyDeleteAccount() {
        viewModelScope.launch {
            _events.emit(Event.Navigation(ProfileManagementScreen.VerifyDeleteAccount))
        }
    }

    fun onCancelDeleteAccount() {
        viewModelScope.launch {
            _events.emit(Event.Back)
        }
    }
}
