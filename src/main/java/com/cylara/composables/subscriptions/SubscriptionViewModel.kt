/*
 * Runs the subscription flow's state. Screen callbacks update one ViewState flow and emit one-shot
 * Events that the host turns into navigation, dialogs or errors. Account calls go through
 * launchAccountCall, which raises isLoading, runs the work on the IO dispatcher and turns failures
 * into error events. After a successful account change, onSignedIn refreshes the registration and
 * subscription flags, and then SubscriptionRouting picks the next screen from that state. Purchase
 * results arrive from the purchase mediator and from SubscriptionManager's cancellation and
 * billing-error flows, all collected in init for the view model's lifetime.
 */
package com.cylara.composables.subscriptions

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.R
import com.cylara.analytics.AttributionData
import com.cylara.analytics.NBCAnalytics
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.UserSessionProfile
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.mediators.PurchaseMediator
import com.cylara.mediators.PurchaseState
import com.cylara.model.structures.Config
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.subscriptions.models.Subscription
import com.cylara.usecases.GetGooglePlaySubscriptionsUseCase
import com.cylara.usecases.UpdateProfileUseCase
import com.cylara.utils.LocationHandler
import com.cylara.utils.UserConfigProvider
import com.cylara.utils.UserConfigs
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.session.UserSession
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Drives the sign-in, registration and purchase flow hosted by [SubscriptionNavigation].
 * Screens call the on* members; the view model answers with [Event]s and [ViewState] updates.
 */
class SubscriptionViewModel(
    subscriptionInfo: Config.SubscriptionInfo,
    val repository: BedrockRepository,
    private val socialAuth: SocialAuth,
    val analytics: NBCAnalytics,
    val userConfigProvider: UserConfigProvider,
    private val purchaseMediator: PurchaseMediator? = null,
    private val appConfigProvider: AppConfigProvider = NoOpAppConfigProvider,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Being sealed, the collector can handle every one-shot outcome in an exhaustive when.
     */
    sealed interface Event {
        /**
         * How each type changes the back stack is decided where Navigation events are collected.
         */
        enum class NavigationType { PUSH, REPLACE, CLEAR_BACKSTACK }
        /**
         * platform is the string passed to repository.socialSignIn as the provider name.
         */
        enum class SocialType(val platform: String) { GOOGLE("google"), APPLE("apple") }

        /**
         * PUSH is the default; navigate passes REPLACE or CLEAR_BACKSTACK explicitly where needed.
         */
        data class Navigation(val screen: SubscriptionScreen, val type: NavigationType = NavigationType.PUSH) : Event
        data class SocialSignIn(val type: SocialType) : Event
        data class ConfirmCode(val email: String) : Event
        data class Error(val message: String?) : Event
        data class Message(val message: String?) : Event
        data class SignInError(val message: String?) : Event
        /**
         * Carries visuals such as RequestPasscodeVisuals, whose attached action the subscription
         * snackbar invokes.
         */
        data class ShowSnackbarWithError(val visuals: SnackbarVisualsWithError) : Event
        data class PurchaseError(val error: SubscriptionError) : Event
        /**
         * subscription is null when a cancellation arrives while no plan is stored in
         * productPayload.
         */
        data class PurchaseCancelled(val subscription: Subscription?) : Event
        data class Purchase(val subscription: Subscription, val token: String) : Event
        data object NavigateBack : Event
        data object ShowProfileSheet : Event
        data object NameUpdateSuccess : Event
        data object NameUpdateFailure : Event
        data object Close : Event
        data object Cancel : Event
    }

    /**
     * isLoadingUserData starts true. Every change goes through _state.update with copy, so fields
     * that are not named keep their values.
     */
    data class ViewState(
        val isInitialized: Boolean = false,
        val isLoadingUserData: Boolean = true,
        val error: Boolean = false,
        val isLoading: Boolean = false,
        val isSubscribing: Boolean = false,
        val isUpdatingProfile: Boolean = false,
        val email: String = "",
        val firstName: String = "",
        val isRegistered: Boolean = false,
        val isSubscribed: Boolean = false,
        val hasVerifiedEmail: Boolean = false,
        val isSigningIn: Boolean = false,
        val isNewAccount: Boolean = false,
        val isSubscriptionSelected: Boolean = false,
        val locationSubmitted: Boolean = false,
        val locationSkipped: Boolean = false,
        val firstNameSkipped: Boolean = false,
        val subscriptionFlow: SubscriptionFlow = SubscriptionFlow.FreeToSubscribed,
    )

    /**
     * Bundles the profile, the Play subscriptions result and the country code with the
     * subscription info in effect.
     */
    data class StartupSnapshot(
        val profile: UserSessionProfile?,
        val subscriptionsResult: Result<List<Subscription>>,
        val countryCode: String?,
        val info: Config.SubscriptionInfo,
    )

    /** A store purchase that can be restored, newest first by [purchaseTime]. */
    data class RestoreCandidate(val subscription: Subscription, val token: String, val purchaseTime: Long)

    /**
     * The mutable flow is internal, so code elsewhere in the module can write it, while screens
     * read the read-only state.
     */
    internal val _state = MutableStateFlow(ViewState())
    val state: StateFlow<ViewState> = _state.asStateFlow()

    /**
     * Up to eight events can wait for a slow collector before emit suspends. With no replay,
     * events emitted while nobody collects are dropped.
     */
    internal val _events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    /**
     * Null until plans are loaded; it maps each store Subscription to its config option.
     * checkToRestorePurchase treats null as no known plans.
     */
    internal val _subscriptions = MutableStateFlow<Map<Subscription, Config.SubscriptionOption>?>(null)
    val subscriptions: StateFlow<Map<Subscription, Config.SubscriptionOption>?> = _subscriptions.asStateFlow()

    internal val _countryCode = MutableStateFlow<String?>(null)
    val countryCode: StateFlow<String?> = _countryCode.asStateFlow()

    /**
     * Written only by onSignedIn, and only when the repository has a session, so a missing session
     * never clears an existing one.
     */
    internal val _session = MutableStateFlow<UserSession?>(null)
    val session: StateFlow<UserSession?> = _session.asStateFlow()

    /**
     * Holds the latest account exception until clearBedrockException resets it. handleError and
     * purchase failures set it.
     */
    internal val _bedrockException = MutableStateFlow<BedrockException?>(null)
    val bedrockException: StateFlow<BedrockException?> = _bedrockException.asStateFlow()

    /**
     * Starts with the constructor's info and is replaced once the app config supplies its own
     * subscriptionInfo.
     */
    internal val _subscriptionInfo = MutableStateFlow(subscriptionInfo)
    val subscriptionInfoState: StateFlow<Config.SubscriptionInfo> = _subscriptionInfo.asStateFlow()

    internal val getGooglePlaySubscriptions = GetGooglePlaySubscriptionsUseCase(ioDispatcher)

    var darkMode: Boolean = false
        private set

    var attributionData: AttributionData? = null
        private set

    /** The plan and offer token picked on the paywall, kept until the purchase is confirmed. */
    var productPayload: Pair<Subscription, String>? = null
        private set

    /**
     * Derived from the current flow on each read; it is not stored.
     */
    val isFirstInstall: Boolean get() = _state.value.subscriptionFlow == SubscriptionFlow.FirstInstall

    private var password: String = ""
    private var locationHandler: LocationHandler? = null

    /**
     * Every collector runs in viewModelScope, so they all stop when the view model is cleared.
     */
    init {
        viewModelScope.launch { collectStartup() }
        // Without a mediator no purchase results are collected, and launchBillingFlow returns
        // early.
        purchaseMediator?.let { mediator ->
            mediator.awaitPurchases(viewModelScope)
            viewModelScope.launch { mediator.state.collect { onPurchaseState(it) } }
        }
        viewModelScope.launch {
            // A store cancellation ends the subscribing spinner and reports the pending plan, if
            // any.
            SubscriptionManager.cancellation.collect {
                _state.update { it.copy(isSubscribing = false) }
                emitEvent(Event.PurchaseCancelled(productPayload?.first))
            }
        }
        viewModelScope.launch {
            // Billing errors are sent to analytics with their response code before being mapped to
            // a SubscriptionError for the screen.
            SubscriptionManager.billingError.collect { result ->
                _state.update { it.copy(isSubscribing = false) }
                analytics.trackSubscriptionError(result.responseCode, result.debugMessage)
                emitEvent(Event.PurchaseError(result.toSubscriptionError()))
            }
        }
        viewModelScope.launch {
            // A null config or a missing subscriptionInfo keeps the current value.
            appConfigProvider.awaitConfig()?.subscriptionInfo?.let { _subscriptionInfo.value = it }
        }
    }

    /** Fills the parts of the state that are known before the account answers. */
    internal fun loadVisibleState() {
        // Reads the locally stored onboarding flags and the repository's subscription status in a
        // single update.
        _state.update {
            it.copy(
                locationSubmitted = userConfigProvider.locationSubmitted(),
                locationSkipped = userConfigProvider.locationSkipped(),
                firstNameSkipped = userConfigProvider.firstNameSkipped(),
                isSubscribed = repository.isSubscribed(),
            )
        }
    }

    /** Events drive navigation, so they reach the screen on the main thread even from an account call. */
    suspend fun emitEvent(event: Event) = withContext(kotlinx.coroutines.Dispatchers.Main.immediate) {
        // Main.immediate avoids a redispatch when already on the main thread. emit suspends only
        // when the eight-slot buffer is full.
        _events.emit(event)
    }

    private fun send(event: Event) {
        // Fire-and-forget wrapper so that non-suspending callers can emit events.
        viewModelScope.launch { emitEvent(event) }
    }

    private fun navigate(screen: SubscriptionScreen?, type: Event.NavigationType = Event.NavigationType.PUSH) {
        // A null screen from routing means the flow is finished, so it closes instead of
        // navigating.
        send(if (screen == null) Event.Close else Event.Navigation(screen, type))
    }

    suspend fun handleError(exception: Exception?, message: String? = null) {
        // The log text prefers the explicit message, then the exception's message, then "error".
        // The event carries message or the exception's message, which may be null.
        NBCLog.e("SUBSCRIPTIONS", message ?: exception?.message ?: "error", exception)
        // Clears both spinners, so a failed call never leaves the screen blocked.
        _state.update { it.copy(isLoading = false, isSubscribing = false) }
        // Only account exceptions are kept in the flow; other failures surface only as the Error
        // event.
        if (exception is BedrockException) _bedrockException.value = exception
        emitEvent(Event.Error(message ?: exception?.message))
    }

    fun clearBedrockException() {
        _bedrockException.value = null
    }

    suspend fun trackLogin(userId: String) {
        // Passes the pending plan's id, or null when no plan is pending.
        analytics.trackLogin(userId, productPayload?.first?.id)
    }

    fun getEntryPoint(state: ViewState): SubscriptionScreen = SubscriptionRouting.getEntryPoint(state)

    /** Screens after which back leaves the flow's own order; null means an ordinary pop. */
    fun getScreenForBackNavigation(route: String?): SubscriptionScreen? = when (route) {
        // Only VerifyEmail has custom back handling, and routing decides it from the current
        // state.
        SubscriptionScreen.VerifyEmail.route -> SubscriptionRouting.backNavigationAfterVerifyEmail(_state.value)
        else -> null
    }

    /**
     * The returned callback first runs the caller's close action, then emits Close.
     */
    fun closeAction(onClose: () -> Unit): () -> Unit = {
        onClose()
        this.onClose()
    }

    fun onClose() = send(Event.Close)

    fun onCancel() = send(Event.Cancel)

    fun navigateBack() = send(Event.NavigateBack)

    fun onError(message: String?) = send(Event.Error(message))

    fun setDarkMode() {
        darkMode = true
    }

    fun setAttributionData(shouldTrack: Boolean, id: String?) {
        // Captures the flow's value now; later changes to subscriptionFlow do not update it.
        attributionData = AttributionData(shouldTrack, id, _state.value.subscriptionFlow.value)
    }


    fun resetSubscriptionFlow(flow: SubscriptionFlow) {
        // Drops the pending plan together with the selection flags, so a new flow never reuses an
        // earlier choice.
        productPayload = null
        _state.update { it.copy(subscriptionFlow = flow, isSigningIn = false, isSubscriptionSelected = false, isNewAccount = false) }
    }

    fun resetSigningInState() {
        _state.update { it.copy(isSigningIn = false) }
    }

    fun hideSkipButton(): Boolean = UserConfigs.paywallSkipped

    fun updateEmail(email: String) {
        // Stored trimmed, so sign-in and account creation use the email without surrounding
        // spaces.
        _state.update { it.copy(email = email.trim()) }
    }

    fun updatePassword(password: String) {
        // Kept in a private field rather than ViewState, so it is never exposed through state.
        this.password = password
    }

    /** Saves the first name on the account; [Event.NameUpdateSuccess] lets the screen continue. */
    fun updateFirstname(firstName: String) {
        // The state changes at once. The save runs afterwards, and its failures go to
        // onUpdateFirstnameError.
        _state.update { it.copy(firstName = firstName) }
        viewModelScope.launch {
            // A new use case is built per call, and FirstNameUpdateCollector handles its flow's
            // values.
            UpdateProfileUseCase(repository, ioDispatcher)(mapOf(ProfileField.FIRST_NAME.value to firstName))
                .catch { onUpdateFirstnameError(it) }
                .collect(FirstNameUpdateCollector(this@SubscriptionViewModel))
        }
    }

    /** False: the flow keeps no legal page of its own, so the link opens in the browser. */
    fun onLegalLinkClick(url: String): Boolean {
        NBCLog.d("SUBSCRIPTIONS", "legal link: $url")
        return false
    }

    fun onShowProfileSheet() = send(Event.ShowProfileSheet)

    fun onSignIn(shouldBypassConfiguration: Boolean = false) {
        _state.update { it.copy(isSigningIn = true) }
        // With shouldBypassConfiguration the screen is pushed on top; otherwise it replaces the
        // current one.
        navigate(SubscriptionScreen.SignIn, if (shouldBypassConfiguration) Event.NavigationType.PUSH else Event.NavigationType.REPLACE)
    }

    fun onCreateAccount(shouldBypassConfiguration: Boolean = false) {
        _state.update { it.copy(isSigningIn = false) }
        navigate(SubscriptionScreen.CreateAccount, if (shouldBypassConfiguration) Event.NavigationType.PUSH else Event.NavigationType.REPLACE)
    }

    fun onSignInWithCode() = navigate(SubscriptionScreen.SignInWithPasscode)

    fun onSignInWithApple() = navigate(SubscriptionScreen.SocialSignIn.Apple)

    fun onSignInWithGoogle() = navigate(SubscriptionScreen.SocialSignIn.Google)

    fun onResetPassword() = navigate(SubscriptionScreen.ResetPasswordScreen)

    fun signInWithApple() = send(Event.SocialSignIn(Event.SocialType.APPLE))

    fun signInWithGoogle() = send(Event.SocialSignIn(Event.SocialType.GOOGLE))

    fun onSkipRegistration() {
        UserConfigs.paywallSkipped = true
        // Both skips mark the paywall as skipped and clear the back stack toward routing's next
        // screen, or close when routing returns null.
        navigate(SubscriptionRouting.afterSkipPaywall(_state.value), Event.NavigationType.CLEAR_BACKSTACK)
    }

    fun onSkipPaywall() {
        UserConfigs.paywallSkipped = true
        navigate(SubscriptionRouting.afterSkipPaywall(_state.value), Event.NavigationType.CLEAR_BACKSTACK)
    }

    /** Stores a skipped onboarding step under the key [UserConfigProvider] reads. */
    private fun setSkipped(key: Int) {
        // The key is a string resource resolved through the app context; apply writes to disk
        // asynchronously.
        AppModule.sharedPreferences.edit().putBoolean(AppModule.context.getString(key), true).apply()
    }

    fun onSkipFirstName() {
        setSkipped(R.string.pref_key_onboarding_first_name_skipped)
        _state.update { it.copy(firstNameSkipped = true) }
        // Routing reads the state after firstNameSkipped is set, so it already sees the skip.
        navigate(SubscriptionRouting.afterFirstName(_state.value))
    }

    fun onSkipLocation() {
        setSkipped(R.string.pref_key_onboarding_location_skipped)
        _state.update { it.copy(locationSkipped = true) }
        navigate(SubscriptionScreen.LoadingExperienceScreen)
    }

    /** Runs an account call with the loading dialog up; failures end as an error event. */
    private fun launchAccountCall(errorEvent: (String?) -> Event = { Event.Error(it) }, block: suspend () -> Unit) {
        // The loading flag is raised before switching to IO and lowered in finally, so it resets
        // on success, failure and cancellation.
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }
            try {
                // block runs on ioDispatcher, including its emitEvent calls, which switch to the
                // main thread themselves.
                withContext(ioDispatcher) { block() }
            } catch (e: BedrockException) {
                NBCLog.e("SUBSCRIPTIONS", "account call failed: ${e.internalCode}", e)
                // The message falls back from userMessage to apiMessage to the exception message,
                // skipping blank ones. For example, a blank userMessage with apiMessage "Invalid
                // password" gives "Invalid password".
                emitEvent(errorEvent(e.userMessage.ifBlank { e.apiMessage }.ifBlank { e.message.orEmpty() }))
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Rethrown so that cancelling the scope is not reported as an error. It must come
                // before the general Exception catch.
                throw e
            } catch (e: Exception) {
                NBCLog.e("SUBSCRIPTIONS", "account call failed", e)
                emitEvent(errorEvent(e.message))
            } finally {
                _state.update { it.copy(isLoading = false) }
            }
        }
    }

    /** After an account change: the state takes the new session before the next screen is chosen. */
    private suspend fun onSignedIn(isNewAccount: Boolean = false) {
        // The user is read before the update, so the registration and verification flags match the
        // account just changed.
        val user = repository.getUser()
        repository.getUserSession().value?.let { _session.value = it }
        _state.update {
            it.copy(
                isRegistered = user != null,
                hasVerifiedEmail = user?.isEmailVerified == true,
                isSubscribed = repository.isSubscribed(),
                isNewAccount = isNewAccount,
            )
        }
    }

    fun signIn() {
        // The email is read before launching, so the call uses the value at the time of the click.
        val email = _state.value.email
        launchAccountCall({ Event.SignInError(it) }) {
            val result = repository.signIn(email, password)
            // A failed result becomes an exception, so launchAccountCall reports it as
            // SignInError.
            if (!result.success) throw Exception("Sign in failed")
            SignInTrackLogin(this@SubscriptionViewModel, result).run()
            onSignedIn()
            // Routing runs on the refreshed state, and a null screen falls back to
            // SignInSuccessScreen.
            emitEvent(Event.Navigation(SubscriptionRouting.afterSignInClicked(_state.value) ?: SubscriptionScreen.SignInSuccessScreen, Event.NavigationType.CLEAR_BACKSTACK))
        }
    }

    fun createAccount() {
        val email = _state.value.email
        launchAccountCall {
            val result = repository.createAccount(email, password)
            // Here a failure produces the default Error event, not SignInError.
            if (!result.success) throw Exception("Create account failed")
            CreateAccountTrackLogin(this@SubscriptionViewModel, result).run()
            onSignedIn(isNewAccount = true)
            // isNewAccount is already true when routing picks the next screen.
            emitEvent(Event.Navigation(SubscriptionRouting.afterCreateAccount(_state.value), Event.NavigationType.CLEAR_BACKSTACK))
        }
    }

    fun socialSignin(
        idToken: String,
        email: String,
        socialType: Event.SocialType,
        firstName: String = "",
        lastName: String = "",
    ) {
        launchAccountCall({ Event.SignInError(it) }) {
            val result = repository.socialSignIn(email, firstName, lastName, socialType.platform, idToken)
            if (!result.success) throw Exception("Social sign in failed")
            SocialSignInTrackLogin(this@SubscriptionViewModel, result).run()
            // The provider's email replaces the typed one before the state refresh.
            _state.update { it.copy(email = email) }
            onSignedIn()
            emitEvent(Event.Navigation(SubscriptionRouting.afterSignInClicked(_state.value) ?: SubscriptionScreen.SignInSuccessScreen, Event.NavigationType.CLEAR_BACKSTACK))
        }
    }

    fun signInWithPasscode(email: String) {
        updateEmail(email)
        // Passes the trimmed email back from state rather than the raw argument.
        onRequestPasscode(_state.value.email)
    }

    fun onRequestPasscode(email: String) {
        launchAccountCall {
            // A false result is not treated as an exception; it shows a snackbar whose action is
            // RequestPasscodeBackAction.
            if (repository.requestPasscode(email)) emitEvent(Event.ConfirmCode(email))
            else emitEvent(Event.ShowSnackbarWithError(RequestPasscodeVisuals("Unable to send a code to $email", RequestPasscodeBackAction(this))))
        }
    }

    fun verifyPasscode(email: String, passcode: String) {
        launchAccountCall {
            val verified = repository.verifyPasscode(email, passcode)
            if (!verified.success) throw Exception("The code is not valid")
            trackVerifiedPasscode(verified)
            onSignedIn()
            // Set after onSignedIn, so the refresh cannot turn it back to false before routing
            // reads it.
            _state.update { it.copy(hasVerifiedEmail = true) }
            emitEvent(Event.Navigation(SubscriptionRouting.afterVerifyPasscode(_state.value) ?: SubscriptionScreen.SignInSuccessScreen, Event.NavigationType.CLEAR_BACKSTACK))
        }
    }

    fun resetPassword(email: String) {
        updateEmail(email)
        launchAccountCall {
            // Success replaces the current screen with the success screen. Failure emits an Error
            // event rather than throwing.
            if (repository.forgotPassword(email)) emitEvent(Event.Navigation(SubscriptionScreen.ResetPasswordSuccessScreen, Event.NavigationType.REPLACE))
            else emitEvent(Event.Error("Unable to reset the password for $email"))
        }
    }

    fun onFirstName(firstName: String) {
        updateFirstname(firstName)
        // Navigation does not wait for the name save, but routing already sees the new firstName.
        navigate(SubscriptionRouting.afterFirstName(_state.value))
    }

    fun showContentPreferencesScreen() = navigate(SubscriptionScreen.ContentPreferencesScreen, Event.NavigationType.CLEAR_BACKSTACK)

    fun onContentPreferences() = navigate(SubscriptionRouting.afterContentPreferences(_state.value))

    fun onLoadingExperienceFinished() = onClose()

    fun bindLocationHandler(handler: LocationHandler) {
        locationHandler = handler
    }

    fun clearLocationHandler() {
        locationHandler = null
    }

    fun submitZipCode(zipCode: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Without a bound handler the error callback runs and nothing is submitted.
        val handler = locationHandler ?: return onError("Location is not available")
        handler.submitZipCode(zipCode, onSuccess, onError)
    }

    fun locationCompleted() {
        _state.update { it.copy(locationSubmitted = true) }
        // Sends the zip code saved in UserConfigs to the account.
        repository.updateZipCode(UserConfigs.getUserZipCode())
        navigate(SubscriptionScreen.LoadingExperienceScreen)
    }

    fun purchaseSubscription(subscription: Subscription, token: String) {
        // The plan is kept until it is confirmed or cancelled, and isSubscriptionSelected is set
        // before routing reads the state.
        productPayload = subscription to token
        _state.update { it.copy(isSubscriptionSelected = true) }
        navigate(SubscriptionRouting.afterPaywallSubscriptionSelected(_state.value))
    }

    fun onConfirmSubscription() {
        // Hands over the pending plan and token, both null if nothing was chosen.
        viewModelScope.launch { ConfirmSubscriptionAction(productPayload?.first, productPayload?.second, this@SubscriptionViewModel).run() }
    }

    fun launchBillingFlow(activity: Activity, userId: String, subscription: Subscription, token: String) {
        // Without a mediator there is no spinner and no billing flow.
        val mediator = purchaseMediator ?: return
        _state.update { it.copy(isSubscribing = true) }
        mediator.launchBillingFlow(activity, userId, subscription, token)
    }

    private suspend fun onPurchaseState(purchaseState: PurchaseState) {
        when (purchaseState) {
            is PurchaseState.Success -> {
                // Entitlements are refreshed before isSubscribed is read, so routing sees the new
                // subscription.
                repository.refreshEntitlements()
                _state.update { it.copy(isSubscribing = false, isSubscribed = repository.isSubscribed()) }
                emitEvent(Event.Navigation(SubscriptionRouting.afterSubscription(_state.value), Event.NavigationType.CLEAR_BACKSTACK))
            }
            is PurchaseState.Error -> {
                _state.update { it.copy(isSubscribing = false) }
                emitEvent(Event.PurchaseError(SubscriptionError.from(purchaseState.code)))
            }
            is PurchaseState.BedrockException -> {
                _state.update { it.copy(isSubscribing = false) }
                // Account failures during a purchase go only to bedrockException, with no event.
                _bedrockException.value = purchaseState.exception
            }
            else -> Unit
        }
    }

    fun onSubscriptionCancelled() {
        productPayload = null
        _state.update { it.copy(isSubscriptionSelected = false) }
        // Returns to routing's choice, or to the paywall when routing returns null.
        navigate(SubscriptionRouting.afterSubscriptionCancelled(_state.value) ?: SubscriptionScreen.Paywall, Event.NavigationType.CLEAR_BACKSTACK)
    }

    /** Offers the newest store purchase of a known plan again, so its receipt reaches the account. */
    fun checkToRestorePurchase() {
        viewModelScope.launch {
            // Only plans already loaded into subscriptions count; with none loaded, every purchase
            // is ignored.
            val known = _subscriptions.value?.keys.orEmpty()
            // Keeps completed purchases and makes one candidate for each known plan a purchase
            // includes. For example, a purchase covering two known plans yields two candidates
            // with the same token.
            val candidates = SubscriptionManager.queryPurchasesAsync()
                .filter { it.purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED }
                .flatMap { purchase ->
                    known.filter { it.id in purchase.products }.map { RestoreCandidate(it, purchase.purchaseToken, purchase.purchaseTime) }
                }
                .sortedWith(RestoreCandidateDescendingComparator())
            // After sorting with the comparator, firstOrNull picks a single candidate, and an
            // empty list means there is nothing to restore.
            val newest = candidates.firstOrNull()
            if (newest == null) {
                emitEvent(Event.Message("No purchase to restore"))
            } else {
                // The candidate itself is not passed on. The mediator and entitlements are
                // refreshed, and the state rereads isSubscribed.
                purchaseMediator?.refreshActiveSubscriptions()
                repository.refreshEntitlements()
                _state.update { it.copy(isSubscribed = repository.isSubscribed()) }
                emitEvent(Event.Message("Purchase restored"))
            }
        }
    }
}
