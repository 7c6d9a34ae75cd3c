package com.calrara.streamsentrycore

import android.app.Application
import android.os.Looper
import android.util.Base64
import android.widget.FrameLayout
import com.calrara.streamsentrycore.auth.AuthManagerImpl
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.auth.clientless.RegCodeObject
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.model.AssetMetadata
import com.calrara.streamsentrycore.model.ConfigError
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.LoaderListener
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.model.PlaybackMetadata
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.DRMUtil
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.sky.core.player.sdk.data.LoggingConfiguration
import java.io.File
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * The library's public calls as the main program's StreamSentryClient and AuthClient make them, with
 * the configuration, the TV-provider list and the stream served by the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SSControllerTest {
    private lateinit var server: StandInServer
    /**
     * Unconfined runs each collected player event right where it is emitted, so playerEvents fills
     * without any dispatcher being stepped.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val playerEvents = mutableListOf<String>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        val dir = Files.createTempDirectory("streamsentry").toFile()
        // Port 0 lets the server pick a free port; the files can only be written after it starts,
        // as their "PORT" placeholders take the real value.
        server = StandInServer(dir, 0)
        for (name in listOf("config.json", "dpim.json")) {
            File(dir, name).writeText(javaClass.getResource("/streamsentry/$name")!!.readText().replace("PORT", "${server.port}"))
        }
    }

    @After
    fun tearDown() {
        // The scope is cancelled first, ending the player event collection before the server goes
        // away.
        scope.cancel()
        server.close()
    }

    /**
     * Waits up to 10 s of wall-clock time, running main-looper tasks already due and sleeping 10
     * ms each round; the timeout message names what was awaited.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The config JSON read as the program reads it: Jackson with the Kotlin module. */
    private fun config(): StreamSentryConfiguration =
        ObjectMapper().registerModule(KotlinModule.Builder().build())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .readValue(URL("http://127.0.0.1:${server.port}/config.json"), StreamSentryConfiguration::class.java)

    /**
     * Builds a controller for the DEV environment and subscribes to its player events straight
     * away, so events from the first playback are recorded. onSuccess reports null whatever
     * withError holds, so onResult gets null for success and an error only from onError.
     */
    private fun controller(isAuthEnabled: Boolean = true, onResult: (ConfigError?) -> Unit): SSController =
        SSController(
            buildContext = app, configuration = config(), environment = StreamSentryShared.environment.DEV,
            mParticleId = "mp-1", isAuthEnabled = isAuthEnabled, analyticsAppId = "app-id",
            loggingConfiguration = LoggingConfiguration(),
            loaderListener = object : LoaderListener {
                override fun onSuccess(withError: ConfigError?) = onResult(null)
                override fun onError(configError: ConfigError) = onResult(configError)
            }
        ).also { it.subscribeToPlayerStatusEvents(scope) { e -> playerEvents.add(e.toString()) } }

    private fun started(): SSController {
        var done = false
        // The check throws inside the listener if loading reports an error; otherwise done turns
        // true and until stops waiting.
        val c = controller { error -> check(error == null) { "$error" }; done = true }
        until("configuration") { done }
        return c
    }

    /**
     * Two-step sign-in: selecting a provider yields its login url synchronously, as it is asserted
     * right after the call; completeAuthentication then reports through the same check callback.
     */
    private fun signIn(c: SSController, providerId: String): MVPD {
        var loginUrl: String? = null
        var signedIn: MVPD? = null
        val check = object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) { signedIn = mvpd }
        }
        c.setSelectedProvider(providerId, check, object : SSAuthManager.SetSelectedProviderCallback {
            override fun onProviderSelectionSuccess(mvpd: MVPD, mvpdUrl: String) { loginUrl = mvpdUrl }
        })
        // The login page is the provider id lowercased: "FiberTwo" gives /login/fibertwo.html.
        assertEquals("http://127.0.0.1:${server.port}/login/${providerId.lowercase()}.html", loginUrl)
        c.completeAuthentication(check)
        until("sign-in") { signedIn != null }
        return signedIn!!
    }

    /**
     * Only onAuthenticationRequested sets the list; if the library reports an existing sign-in
     * instead, until times out after 10 s.
     */
    private fun providerPicker(c: SSController): List<MVPD> {
        var list: List<MVPD>? = null
        c.getAuthentication(object : SSAuthManager.GetAuthenticationCallback {
            override fun onAuthenticationRequested(mvpdList: ArrayList<MVPD>) { list = mvpdList }
            override fun onAuthenticated(mvpd: MVPD) {}
            override fun onClientlessAuthenticationRequested(regCodeObject: RegCodeObject) {}
        })
        until("provider list") { list != null }
        return list!!
    }

    /**
     * Entitlement goes in videoFormat, StreamSentryShared.auth or free; the stream url is the
     * config's linear url for "ny", or empty when that key is missing.
     */
    private fun liveVideo(entitlement: String) = ExternalMetadataObject(
        AssetMetadata(guid = "guid-ny", videoId = "ny", title = "Live NY", videoFormat = entitlement),
        PlaybackMetadata(0L, config().linearStreamUrls["ny"].orEmpty(), StreamSentryShared.VideoFormat.DASH, true, "Manual", StreamSentryShared.normal, 0L)
    )

    @Test
    fun configureLoadsTheProviderListAndDrmFromTheConfiguration() {
        val c = started()

        // Loading the config also fetched dpim.json and wrote the provider list to a local file,
        // and the DRM base url came from the same config.
        assertTrue(server.requests.contains("GET /dpim.json"))
        assertTrue(File(c.getMvpdResourceFilePath()!!).readText().contains("FiberTwo"))
        assertEquals("http://127.0.0.1:${server.port}/license", DRMUtil.baseUrl)
    }

    @Test
    fun withoutAuthTheProviderListIsNotLoaded() {
        var result: String? = null
        // With auth off the loader still succeeds, so onResult's null turns into the string
        // "null"; no provider list is fetched or saved.
        val c = controller(isAuthEnabled = false) { result = "$it" }

        until("configuration") { result != null }
        assertEquals("null", result)
        assertNull(c.getMvpdResourceFilePath())
        assertTrue(server.requests.none { it.contains("dpim") })
    }

    @Test
    fun signInWithATvProvider() {
        val c = started()
        assertEquals(listOf("CableOne", "FiberTwo"), providerPicker(c).map { it.id })

        val mvpd = signIn(c, "FiberTwo")
        // ttl is compared as epoch milliseconds, so an unexpired sign-in has a ttl after now; a
        // later status check must return the same ttl.
        assertTrue(mvpd.ttl.toLong() > System.currentTimeMillis())

        var checked: MVPD? = null
        c.checkAuthenticationStatus(object : SSAuthManager.CheckAuthenticationStatusCallback {
            override fun onAuthenticated(mvpd: MVPD) { checked = mvpd }
        })
        until("check") { checked != null }
        assertEquals(mvpd.ttl, checked!!.ttl)
    }

    @Test
    fun signedInStreamGetsATokenAndPlaysTheConfiguredUrl() {
        val c = started()
        signIn(c, "CableOne")
        val view = FrameLayout(app)
        c.setPlayerView(view)

        c.playVideo(StreamSentryShared.videoType.LINEAR, liveVideo(StreamSentryShared.auth))

        until("token") { playerEvents.any { it.contains("AuthZTokenVerified") } }
        // The token is cut from the event's string form, everything after "data=" minus the
        // closing parenthesis, then Base64-decoded; the grant names the provider after "newsapp|"
        // and holds the asset's guid in a guid element.
        val token = playerEvents.first { it.contains("AuthZTokenVerified") }.substringAfter("data=").removeSuffix(")")
        val granted = String(Base64.decode(token, Base64.NO_WRAP))
        assertTrue(granted, granted.startsWith("newsapp|CableOne|") && granted.contains("<guid>guid-ny</guid>"))
        until("stream request") { server.requests.contains("GET /live/ny.mp4") }
        // The player added exactly one child view to the given container; playerRelease ends the
        // playback before teardown.
        assertEquals(1, view.childCount)
        c.playerRelease()
    }

    @Test
    fun freeStreamPlaysWithoutSignIn() {
        val c = started()
        c.setPlayerView(FrameLayout(app))

        c.playVideo(StreamSentryShared.videoType.LINEAR, liveVideo(StreamSentryShared.free))

        until("stream request") { server.requests.contains("GET /live/ny.mp4") }
        // A free entitlement skips authorization, so no AuthZToken event of any kind appears.
        assertTrue(playerEvents.none { it.contains("AuthZToken") })
        c.playerRelease()
    }

    @Test
    fun logoutSignsOutAndTheProviderPickerComesBack() {
        val c = started()
        signIn(c, "CableOne")
        var loggedOut = false

        c.logout(object : SSAuthManager.LogoutCallback {
            override fun onLogoutSuccess() { loggedOut = true }
        })

        until("logout") { loggedOut }
        // After logout getAuthentication asks for a provider again, listing both.
        assertEquals(2, providerPicker(c).size)
    }

    @Test
    fun authorizationWithoutSignInFailsWithTheProviderListErrorType() {
        // AuthManagerImpl is used on its own, initialised from the config's adobe section; a
        // failed init throws through error(message).
        val manager = AuthManagerImpl()
        var ready = false
        manager.initialize(app, config().authentication.adobe, object : SSAuthManager.InitListener {
            override fun onSuccess(performRestoreSession: Boolean) { ready = true }
            override fun onFailure(message: String) = error(message)
        })
        until("auth init") { ready }
        var result: String? = null

        manager.authorizeResource("<rss/>", object : SSAuthManager.AuthorizeResourceCallback {
            override fun onSuccess(token: String, reason: Int) { result = "token $token" }
            override fun onFailure(message: String, reason: Int) { result = message }
        })

        until("authorization") { result != null }
        // Authorizing with no signed-in provider fails with the message "signInRequired", the
        // error type that leads back to the provider list.
        assertEquals("signInRequired", result)
    }
}
