/*
 * Drives the login and registration screens: text-field handlers publish format and password
 * checks to their own StateFlows, and the suspend login and register calls move a shared uiState
 * through Loading to Success or Error. Every login goes through loginAny and every registration
 * through registerAny, and each takes a lambda that makes the actual IdmApi call through
 * IdmRepository. On success the returned profile goes to UserAuthenticationCoordinator before
 * LoggedIn is published. Email registration and remoteEmailCheck first ask ZeroBounce about the
 * address, and those answers are cached per address for the life of the instance.
 */
package com.cylara.identity.coordinators

import co.touchlab.kermit.Logger
import co.touchlab.stately.ensureNeverFrozen
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.helpers.PasswordValidation
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.ZeroBounceApi
import com.cylara.identity.network.responses.Session
import com.cylara.identity.network.responses.isValid
import com.cylara.identity.repository.IdmRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class LoginViewCoordinator internal constructor(
    private val sharedSettingsHelper: SharedSettingsHelper,
    private val zeroBounceApi: ZeroBounceApi,
    private val logger: Logger,
    private val authCoordinator: UserAuthenticationCoordinator,
    private val idmRepository: IdmRepository
) {
    private val profile = sharedSettingsHelper.getProfile()

    /**
     * Starts as Success(NeedsLogin). Each operation below overwrites it, usually with Loading
     * first and then a final Success or Error.
     */
    private val _state: MutableStateFlow<LoginUiState> =
        MutableStateFlow(LoginUiState.Success(LoginState.NeedsLogin))

    /**
     * Seeded with the result for an empty password and empty email, so the flow has a value before
     * the user types anything; the login form has its own flow so the two forms never overwrite
     * each other.
     */
    private val _passwordState = MutableStateFlow(PasswordValidation.validatePassword("",""))
    private val _passwordStateLogin = MutableStateFlow(PasswordValidation.validatePassword("",""))

    private val _emailState = MutableStateFlow<EmailValidationState>(EmailValidationState.NotEmail)
    private val _emailStateLogin =
        MutableStateFlow<EmailValidationStateLogin>(EmailValidationStateLogin.NotEmail)
    /**
     * Only Valid and Invalid answers are stored; Error is returned uncached, so a failed call is
     * retried on the next check of the same address. Nothing here ever clears the map.
     */
    private val validationEmailCache = mutableMapOf<String?, ZeroBounceResult>()

    private sealed class ZeroBounceResult {
        object Valid : ZeroBounceResult()
        data class Invalid(val status: String?) : ZeroBounceResult()
        object Error : ZeroBounceResult()
    }

    /**
     * Returns a cached answer without a network call when one exists. Otherwise it asks ZeroBounce
     * and maps isValid() to Valid or to Invalid carrying the service's status. Any exception is
     * logged and turned into Error.
     */
    private suspend fun validateEmail(email: String?): ZeroBounceResult {
        validationEmailCache[email]?.let { return it }
        return try {
            val result = zeroBounceApi.validate(email)
            val status = when {
                result.isValid() -> ZeroBounceResult.Valid
                else -> ZeroBounceResult.Invalid(result.status)
            }
            validationEmailCache[email] = status
            status
        } catch (exception: Exception) {
            logger.e(exception) { "Zero Bounce call failed" }
            ZeroBounceResult.Error
        }
    }

    private val simpleEmailRegex = Regex("^\\S+@\\S+\\.\\S+$")

    init {
        // Stately throws if this object is ever frozen, so the instance and its mutable flows and
        // cache must not be frozen under Kotlin/Native's strict memory model.
        ensureNeverFrozen()
    }

    val emailState: StateFlow<EmailValidationState> get() = _emailState
    val emailStateLogin: StateFlow<EmailValidationStateLogin> get() = _emailStateLogin
    /**
     * Typed as StateFlow<Any> although it holds validatePassword results, so collectors must cast
     * to use the value.
     */
    val passwordState: StateFlow<Any> get() = _passwordState
    val passwordStateLogin: StateFlow<Any> get() = _passwordStateLogin
    /**
     * Updates the state of the email input, checking its format only.
     */
    fun updateEmail(email: String) {
        // Runs no remote check; the ZeroBounce lookup for an address happens only in
        // remoteEmailCheck or during register.
        updateEmailFormatOnly(email)
    }

    fun updateEmailFormatOnly(email: String) {
        _emailState.value = when {
            // An empty field maps to Loading rather than NotEmail, so a cleared field is not
            // flagged as malformed.
            email.isEmpty() -> EmailValidationState.Loading
            email.matches(simpleEmailRegex) -> EmailValidationState.IsEmail
            else -> EmailValidationState.NotEmail
        }
    }

    /**
     * Same rules as updateEmailFormatOnly, but written to the login form's flow.
     */
    fun updateEmailLogin(email: String) {
        _emailStateLogin.value = when {
            email.isEmpty() -> EmailValidationStateLogin.Loading
            email.matches(simpleEmailRegex) -> EmailValidationStateLogin.IsEmail
            else -> EmailValidationStateLogin.NotEmail
        }
    }

    /**
     * The email is passed along with the password, so the result can depend on both; each call
     * replaces the previous result.
     */
    fun updatePassword(password: String, email: String) {
        _passwordState.value = PasswordValidation.validatePassword(password, email)
    }

    fun updatePasswordLogin(password: String, email: String) {
        _passwordStateLogin.value = PasswordValidation.validatePassword(password, email)
    }

    val uiState: StateFlow<LoginUiState> get() = _state

    /**
     * Publishes Loading and lets the repository run block. ServerOk registers the profile with
     * authCoordinator and then publishes LoggedIn. ServerError publishes its error type with
     * NeedsLogin. Any other response becomes ServerErrorType.Other.
     */
    private suspend fun loginAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        block: suspend (IdmApi) -> Response<Session>
    ) {
        _state.value = LoginUiState.Loading(LoginState.NeedsLogin)

        when (val response =
            idmRepository.loginAny(
                signInType,
                authParams,
                vppaOptIn,
                block
            )) {
            is ServerOk -> {
                // authCoordinator is updated before LoggedIn is emitted, so by the time collectors
                // see LoggedIn the coordinator already holds the profile.
                authCoordinator.login(response.result.profile)
                _state.value = LoginUiState.Success(LoginState.LoggedIn(response.result.profile))
            }
            is ServerError -> _state.value =
                LoginUiState.Error(LoginState.NeedsLogin, response.errorType)
            else -> _state.value = LoginUiState.Error(_state.value.loginState, ServerErrorType.Other)
        }
    }

    /**
     * Hands both lambdas to the repository and also passes a callback that publishes
     * Success(Registered). Because of that callback, the loginState read in the error branches may
     * be Registered rather than NeedsLogin.
     */
    private suspend fun registerAny(
        signInType: SignInType?,
        authParams: AuthenticationEventParams?,
        vppaOptIn: Boolean,
        registerBlock: suspend (IdmApi) -> Response<*>,
        loginBlock: suspend (IdmApi) -> Response<Session>
    ) {
        // Keeps whatever loginState is current and only switches the wrapper to Loading.
        _state.value = LoginUiState.Loading(_state.value.loginState)
        val state =
            idmRepository.registerAny(
                signInType,
                authParams,
                vppaOptIn,
                registerBlock,
                loginBlock
            ) { _state.value = LoginUiState.Success(LoginState.Registered) }


        when (state) {
            is ServerOk -> {
                authCoordinator.login(state.result.profile)
                _state.value = LoginUiState.Success(LoginState.LoggedIn(state.result.profile))
            }
            is ServerError -> {
                logger.e { "Server Error: ${state.description}" }
                logger.e { state.message }
                // A duplicate account is also shown on the email field by setting the registration
                // email state to EmailExists.
                if (state.errorType is ServerErrorType.UserExists) {
                    _emailState.value = EmailValidationState.EmailExists
                }
                _state.value = LoginUiState.Error(_state.value.loginState, state.errorType)
            }
            else -> {
                logger.e { "Unknown Error: $state" }
                _state.value = LoginUiState.Error(_state.value.loginState, ServerErrorType.Other)
            }
        }
    }

    /**
     * Email sign-in; the same vppaOptIn value goes both to the repository and into the login
     * address.
     */
    suspend fun login(email: String?, password: String?, authParams: AuthenticationEventParams?,
                      vppaOptIn: Boolean
    ) {
        loginAny(SignInType.Email, authParams = authParams, vppaOptIn = vppaOptIn) { idmApi ->
            idmApi.login(IdmAddress.email(email, password, vppaOptIn))
        }
    }

    suspend fun register(
        authParams: AuthenticationEventParams?,
        email: String?,
        password: String?,
        firstName: String? = null,
        lastName: String? = null,
        gender: String? = null,
        yearOfBirth: Int? = null,
        zipCode: String? = null,
        vppaOptIn: Boolean = false
    ) {
        // Before registering, ZeroBounce is consulted; only an Invalid answer stops the IdmApi
        // registration call. Valid and Error both proceed, so a failed ZeroBounce call does not
        // block sign-up.
        registerAny(
            SignInType.Email,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = { idmApi ->
                validateEmail(email).let { result ->
                    if (result is ZeroBounceResult.Invalid) {
                        // This ServerError is built locally with code 403 and carries the
                        // ZeroBounce status inside InvalidEmail, so it reaches registerAny like a
                        // server rejection.
                        ServerError(
                            errorType = ServerErrorType.InvalidEmail(result.status),
                            message = "Zero Bounce validation failed",
                            description = "Zero Bounce validation failed",
                            code = 403,
                            traceId = "none"
                        )
                    } else {
                        idmApi.register(
                            email,
                            password,
                            firstName,
                            lastName,
                            gender,
                            yearOfBirth,
                            zipCode
                        )
                    }
                }
            },
            loginBlock = { idmApi ->
                idmApi.login(IdmAddress.email(email, password, vppaOptIn))
            }
        )
    }

    /**
     * Apple registration sends both the identity token and the email, but the follow-up login uses
     * only the token.
     */
    suspend fun registerApple(
        authParams: AuthenticationEventParams?,
        idToken: String?,
        email: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean
    ) {
        registerAny(
            SignInType.Apple,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = { idmApi ->
                idmApi.register(
                    IdmRegistration.apple(
                        appleIdToken = idToken,
                        email = email,
                        name = firstName,
                        lastName = lastName,
                        gender = gender,
                        year = yearOfBirth,
                        zip = zipCode
                    )
                )
            },
            loginBlock = { idmApi ->
                idmApi.login(IdmAddress.apple(idToken, vppaOptIn))
            }
        )
    }

    /**
     * Same flow as registerApple, but without an email; registration and login both rely on the
     * Facebook token.
     */
    suspend fun registerFacebook(
        authParams: AuthenticationEventParams?,
        idToken: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean
    ) {
        registerAny(
            SignInType.Facebook,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = { idmApi ->
                idmApi.register(
                    IdmRegistration.facebook(
                        idToken,
                        name = firstName,
                        lastName = lastName,
                        gender = gender,
                        year = yearOfBirth,
                        zip = zipCode
                    )
                )
            },
            loginBlock = { idmApi ->
                idmApi.login(IdmAddress.facebook(idToken, vppaOptIn))
            }
        )
    }

    /**
     * Same shape as registerFacebook, using Google's token for both registration and login.
     */
    suspend fun registerGoogle(
        authParams: AuthenticationEventParams?,
        idToken: String?,
        firstName: String?,
        lastName: String?,
        gender: String?,
        yearOfBirth: Int?,
        zipCode: String?,
        vppaOptIn: Boolean
    ) {
        registerAny(
            SignInType.Google,
            authParams = authParams,
            vppaOptIn = vppaOptIn,
            registerBlock = { idmApi ->
                idmApi.register(
                    IdmRegistration.google(
                        idToken,
                        name = firstName,
                        lastName = lastName,
                        gender = gender,
                        year = yearOfBirth,
                        zip = zipCode
                    )
                )
            },
            loginBlock = { idmApi ->
                idmApi.login(IdmAddress.google(idToken, vppaOptIn))
            }
        )
    }

    /**
     * Only Invalid produces an Error, built with the Loading state's loginState. Valid and Error
     * both end in Success(NeedsLogin), which also resets any earlier loginState. For example, a
     * cached Invalid returns at once and shows InvalidEmail.
     */
    suspend fun remoteEmailCheck(email: String?) {
        _state.value = LoginUiState.Loading(_state.value.loginState)
        _state.value = when (val result = validateEmail(email)) {
            is ZeroBounceResult.Invalid -> {
                LoginUiState.Error(
                    _state.value.loginState,
                    ServerErrorType.InvalidEmail(result.status)
                )
            }
            else -> LoginUiState.Success(LoginState.NeedsLogin)
        }
    }

    /**
     * Logs out on the repository first, then clears authCoordinator, then resets uiState. There is
     * no Loading step, and if the repository call throws, the later two steps do not run.
     */
    suspend fun softLogout(eventParams: SignOutEventParams?) {
        idmRepository.logout(eventParams)
        authCoordinator.logout()
        _state.value = LoginUiState.Success(LoginState.NeedsLogin)
    }
}
