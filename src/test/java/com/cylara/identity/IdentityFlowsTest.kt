/*
 * Builds the identity SDK's object graph by hand over a local HTTP server that answers from a
 * resource folder. It then runs the login, registration, third-party and password-reset flows as
 * the screens' coordinators and view models would. start must be called first in each test: it
 * opens the server, points the IDM context at it, and wires the settings, API client, repository
 * and authentication coordinator that the tests then read. The idm folder gives successful answers
 * and idm-errors failing ones; each test checks the resulting state, the stored token, the
 * recorded requests or the logged events. Coordinator calls run under runBlocking, while
 * view-model work is polled on the main looper through awaitState.
 */
package com.cylara.identity

import androidx.test.core.app.ApplicationProvider
import co.touchlab.kermit.Logger
import com.cylara.identity.configuration.RemoteConfigDataSourceCommon
import com.cylara.identity.configuration.RemoteConfigProvider
import android.os.Looper
import com.cylara.identity.coordinators.CreateNewPasswordCoordinator
import com.cylara.identity.coordinators.EmailValidationState
import com.cylara.identity.coordinators.LoginState
import com.cylara.identity.coordinators.ResetPasswordCoordinator
import com.cylara.identity.coordinators.ResetPasswordError
import com.cylara.identity.deeplink.Deeplink
import com.cylara.identity.deeplink.DeeplinkParser
import com.cylara.identity.viewmodels.CreateNewPasswordViewModel
import com.cylara.identity.viewmodels.ResetPasswordViewModel
import org.robolectric.Shadows.shadowOf
import com.cylara.identity.coordinators.LoginUiState
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthError
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.coordinators.UserProfileResult
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.UserIdentity
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.PageName
import com.cylara.identity.network.IdmMobileApiImpl
import com.cylara.identity.network.IdmStorageImpl
import com.cylara.identity.network.ServerErrorType
import com.cylara.identity.network.ZeroBounceMobileApiImpl
import com.cylara.identity.repository.IdmRepositoryImpl
import com.cylara.identity.state.State
import com.russhwolf.settings.SharedPreferencesSettings
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File

/**
 * The sign-in flows as the login and create-account screens run them: coordinators over the
 * repository and the IDM client, which calls the stand-in server named in the IDM context.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IdentityFlowsTest {
    /**
     * Null until start runs; closed after each test.
     */
    private var server: StandInServer? = null
    /**
     * Every login, logout and event name the fake logger receives, in order; tests read it to
     * check which events a flow logged.
     */
    private val events = mutableListOf<String>()

    /**
     * Identity and attribute updates are ignored, so only login, logout and event names are
     * recorded.
     */
    private val eventLogger = object : EventLogger {
        override fun login(identity: UserIdentity) { events += "login ${identity.customerId}" }
        override fun logout() { events += "logout" }
        override fun updateIdentity(identity: UserIdentity) {}
        override fun updateUserAttributes(attributes: Map<String, Any?>) {}
        override fun logEvent(name: String, attributes: Map<String, Any?>) { events += name }
    }

    /**
     * Set by start and shared between the objects it builds and the assertions on token, user id
     * and authentication.
     */
    private lateinit var settings: SharedSettingsHelper
    private lateinit var auth: UserAuthenticationCoordinator
    private lateinit var repository: IdmRepositoryImpl

    /** Builds the graph the way the SDK's core module does, with the server folder given. */
    private fun start(folder: String) {
        // The server answers from the given folder, and every URL below is built from the port it
        // reports.
        server = StandInServer(File("src/test/resources/identity/$folder"), 0)
        val url = "http://127.0.0.1:${server!!.port}"
        // The second URL sends the email-check calls to the same server under /zerobounce.
        val context = IDMContext("nbc", "app", url, "$url/zerobounce", "identity_sdk")
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val factory = SharedPreferencesSettings.Factory(app)
        // Two stores from the app's shared preferences, and a remote-config source whose one
        // method returns false.
        settings = SharedSettingsHelper(
            Logger, factory.create("enc"), factory.create("plain"),
            object : RemoteConfigDataSourceCommon { override fun isVPPAEnabled() = false }
        )
        val api = IdmMobileApiImpl(Logger, context, IdmStorageImpl(settings))
        // Returns each key's default, so every flag read through it takes its built-in value.
        val remoteConfig = object : RemoteConfigProvider {
            override fun updateIdentity(email: UserIdentity?, deviceId: String, idmContext: IDMContext) {}
            override fun getBoolean(key: String, default: Boolean) = default
        }
        repository = IdmRepositoryImpl(api, settings, eventLogger, remoteConfig, MParticleLogger(eventLogger, context), context)
        auth = UserAuthenticationCoordinator(settings, repository)
    }

    /**
     * The email-check client gets its own context with only that URL set, so its requests land on
     * the same server and appear in requests.
     */
    private fun loginCoordinator() =
        LoginViewCoordinator(settings, ZeroBounceMobileApiImpl(IDMContext("nbc", "app", "", "http://127.0.0.1:${server!!.port}/zerobounce", "")), Logger, auth, repository)

    @After
    fun stop() {
        server?.close()
    }

    @Test
    fun logInWithEmail() = runBlocking {
        start("idm")
        val coordinator = loginCoordinator()
        coordinator.login("ann@example.com", "secret-pw1", AuthenticationEventParams(page = PageName.LOGIN), false)

        // The cast fails the test if login ended in any state other than Success.
        val state = coordinator.uiState.value as LoginUiState.Success
        assertEquals("Ann", (state.loginState as LoginState.LoggedIn).profile.givenName)
        assertEquals("tok-1", settings.getToken())
        assertTrue(settings.isAuthenticated())
        assertTrue(auth.state.value is UserProfileResult.Authenticated)
        // Exactly one session request is expected, so this login makes no email-check call.
        assertEquals(listOf("POST /api/2021-08/profile/session"), server!!.requests)
        assertTrue("Authentication Success" in events)
    }

    @Test
    fun createAccountThenLogsIn() = runBlocking {
        start("idm")
        val coordinator = loginCoordinator()
        // Registration with given and family names must send a register request and then a session
        // request.
        coordinator.register(AuthenticationEventParams(page = PageName.REGISTRATION_WITH_EMAIL), "ann@example.com", "secret-pw1", "Ann", "Lee")

        assertTrue((coordinator.uiState.value.loginState as LoginState.LoggedIn).profile.mail == "ann@example.com")
        assertTrue(server!!.requests.containsAll(listOf("POST /api/2021-08/profile/register", "POST /api/2021-08/profile/session")))
        // Registration Success must be the last event, after any login event.
        assertEquals("Registration Success", events.last())
        assertEquals("u-1", settings.getUserUuid())
    }

    @Test
    fun continueWithGoogle() = runBlocking {
        start("idm")
        val coordinator = ThirdPartyAuthCoordinator(repository, auth)
        // Nothing has been stored yet, so the coordinator starts unauthenticated.
        assertEquals(UserProfileResult.Unauthenticated, auth.state.value)
        coordinator.continueWithGoogle("google-id-token", "ann@example.com", AuthenticationEventParams(), false)

        assertTrue(auth.state.value is UserProfileResult.Authenticated)
        assertEquals("Ann", (coordinator.googleState.value as State.Success).data.givenName)
        // Only the Google state changes; the Facebook state stays Idle.
        assertEquals(State.Idle, coordinator.facebookState.value)
        assertEquals("tok-g", settings.getToken())
    }

    @Test
    fun wrongPasswordShowsAuthenticationFailed() = runBlocking {
        start("idm-errors")
        val coordinator = loginCoordinator()
        coordinator.login("ann@example.com", "wrong", AuthenticationEventParams(page = PageName.LOGIN), false)

        // The error keeps the user at NeedsLogin with AuthenticationFailed, no token is saved and
        // no event is logged.
        assertEquals(LoginUiState.Error(LoginState.NeedsLogin, ServerErrorType.AuthenticationFailed), coordinator.uiState.value)
        assertEquals(null, settings.getToken())
        assertTrue(events.isEmpty())
    }

    @Test
    fun googleAccountWithoutProfileAsksToRegister() = runBlocking {
        start("idm-errors")
        val coordinator = ThirdPartyAuthCoordinator(repository, auth)
        coordinator.continueWithGoogle("google-id-token", "ann@example.com", AuthenticationEventParams(), false)

        // The error carries the same token and email that were passed in.
        assertEquals(State.Error(ThirdPartyAuthError.ProfileNotFound("google-id-token", "ann@example.com")), coordinator.googleState.value)
    }

    /** Runs the main looper until the view model's coroutine has left [busy]. */
    private fun <T> awaitState(read: () -> T, busy: (T) -> Boolean): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!busy(read())) return read()
            Thread.sleep(20)
        }
        return read()
    }

    @Test
    fun resetPasswordThenNewPasswordFromTheEmailLink() {
        start("idm")
        assertEquals(UserProfileResult.Unauthenticated, auth.state.value)
        // Each of these contexts sets only the base URL it needs; the logger's context has none.
        val mParticle = MParticleLogger(eventLogger, IDMContext("nbc", "app", "", "", ""))
        val api = IdmMobileApiImpl(Logger, IDMContext("nbc", "app", "http://127.0.0.1:${server!!.port}", "", ""), IdmStorageImpl(settings))
        val reset = ResetPasswordViewModel(mParticle, ResetPasswordCoordinator(api))
        reset.setEmail("ann@example.com")
        reset.resetPassword()
        // Idle counts as busy as well as Loading, since the view model may still be Idle when it
        // is first read.
        assertEquals(State.Success(Unit), awaitState({ reset.state.value }) { it is State.Loading || it is State.Idle })

        // The token and code come from the link's query parameters and are handed to the
        // create-password view model.
        val link = DeeplinkParser.parse("https://example.com/reset-password?token=t-9&code=c-9") as Deeplink.CreateNewPassword
        val create = CreateNewPasswordViewModel(mParticle, CreateNewPasswordCoordinator(repository, auth))
        create.init(link.token, link.code)
        create.createNewPassword("new-secret-1")
        val done = awaitState({ create.state.value }) { it is State.Loading || it is State.Idle }

        // Setting the new password also signs in: the profile, the token and the auth state are
        // all checked.
        assertEquals("Ann", (done as State.Success).data.givenName)
        assertEquals("tok-n", settings.getToken())
        assertTrue(auth.state.value is UserProfileResult.Authenticated)
    }

    /** A reset that the server refuses with a plain-text page is the server's error, not an unreadable answer. */
    @Test
    fun resetPasswordRefusedWithAPlainPageShowsTheServersError() {
        start("idm-errors")
        val api = IdmMobileApiImpl(Logger, IDMContext("nbc", "app", "http://127.0.0.1:${server!!.port}", "", ""), IdmStorageImpl(settings))
        val reset = ResetPasswordViewModel(MParticleLogger(eventLogger, IDMContext("nbc", "app", "", "", "")), ResetPasswordCoordinator(api))
        reset.setEmail("ann@example.com")
        reset.resetPassword()
        val done = awaitState({ reset.state.value }) { it is State.Loading || it is State.Idle }
        // The state's text is the failure message, so a wrong error type shows what was received.
        assertTrue(done.toString(), (done as State.Error).error is ResetPasswordError.ServerError)
    }

    @Test
    fun createAccountWithTakenEmailMarksTheEmail() = runBlocking {
        start("idm-errors")
        val coordinator = loginCoordinator()
        // Without names, against the error answers: the email check reports the address as taken.
        coordinator.register(AuthenticationEventParams(), "ann@example.com", "secret-pw1")

        assertEquals(EmailValidationState.EmailExists, coordinator.emailState.value)
        assertEquals(ServerErrorType.UserExists, (coordinator.uiState.value as LoginUiState.Error).errorType)
        // The email is URL-encoded in the check query, and the register request is still sent
        // after the check, in this order.
        assertEquals(listOf("GET /zerobounce?email=ann%40example.com", "POST /api/2021-08/profile/register"), server!!.requests)
    }
}
