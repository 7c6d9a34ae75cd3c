/*
 * Runs each account and subscription scenario against a freshly launched MainActivity. start
 * copies data/main into a temporary directory, serves it from StandInServer on port 18080 and
 * launches the activity, and stop closes both. Scenarios reach screens by posting, through post,
 * the same events and requests the program puts on AppModule.eventBus. post runs the main looper
 * for a bounded time and then waits for Compose to go idle. shown searches the whole fragment
 * tree, so a screen is found at any nesting depth. Tests that change singletons by reflection
 * restore them in finally blocks, because that state outlives a test in the JVM.
 */
package com.cylara.subscriptions

import android.os.Looper
import android.view.Choreographer
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.test.core.app.ActivityScenario
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.ManageContentPreferencesRequest
import com.cylara.fragments.ManageNewslettersFragment
import com.cylara.fragments.ManageNewslettersRequest
import com.cylara.fragments.ManageProfileFragment
import com.cylara.fragments.ManageProfileRequest
import com.cylara.fragments.SubscribingExplorationFragment
import com.cylara.fragments.SubscriptionManagementFragment
import com.cylara.fragments.SubscriptionManagementRequest
import com.cylara.injection.AppModule
import com.cylara.preferences.EmailPreference
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import standin.StandInServer

/**
 * Account and subscription screens from the program's start: MainActivity, then the screen as the program opens it (tab, event).
 * The program's hosts (config, content, account service) are the stand-in server on localhost:18080,
 * serving data/main. The screen is tall enough for a whole sign-in form below its app bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h1600dp")
class SubscriptionJobsTest {
    /**
     * The empty rule starts no activity of its own: the activity comes from the ActivityScenario
     * launched in start, and the rule works with the Compose content that activity shows.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var server: StandInServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        // This must run before the activity launches, so the first frames of this test's screens
        // are timed by this test's clock.
        freshChoreographer()
        // Each test serves its own copy of data/main.
        val dir = Files.createTempDirectory("subs").toFile()
        File("data/main").copyRecursively(dir)
        server = StandInServer(dir, 18080)
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Lets the startup work that the launch posted to the main looper run before any test
        // step.
        idle()
    }

    @After fun stop() {
        scenario.close()
        server.close()
    }

    /**
     * Compose's AndroidUiDispatcher.Main keeps the Choreographer of the JVM's first test, while Robolectric
     * starts each test's clock anew, so the stale one sees frames "going backwards" and skips them until the
     * clock catches up (robolectric#9043). Point it at this test's.
     */
    private fun freshChoreographer() {
        // AndroidUiDispatcher.Main is a CoroutineContext, and its ContinuationInterceptor element
        // is the dispatcher object whose private field is replaced below.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(ui, "choreographer", Choreographer.getInstance())
        // The frame clock holds its own Choreographer reference, so the dispatcher and its clock
        // are both repointed; otherwise frame callbacks would still wait on the stale one.
        ReflectionHelpers.setField(ui.frameClock, "choreographer", Choreographer.getInstance())
    }

    private fun idle() { // bounded: a screen's running animation posts frames without end
        // idleFor advances the paused looper's clock by two seconds and runs only the tasks that
        // fall due within that window, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Posting inside onActivity delivers the event on the main thread while the activity exists.
     * The looper then runs the event's handler and any fragment transaction it commits, and
     * waitForIdle lets Compose settle the new screen.
     */
    private fun post(event: Any) {
        scenario.onActivity { AppModule.eventBus.post(event) }
        idle()
        rule.waitForIdle()
    }

    /**
     * Depth-first walk: each fragment comes before the fragments of its own child manager, so a
     * parent screen precedes the screens nested in it.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /**
     * Returns the first fragment of type T anywhere in the tree, or null when none is attached;
     * the reified T lets filterIsInstance check the type at run time.
     */
    private inline fun <reified T : Fragment> shown(): T? {
        var found: T? = null
        // The lookup runs on the main thread through onActivity and hands its result out through
        // the captured var.
        scenario.onActivity { found = it.supportFragmentManager.all().filterIsInstance<T>().firstOrNull() }
        return found
    }

    @Test fun profileTabRejectsAMalformedEmail() {
        post(MainActivity.RouteToProfileEvent)
        val profile = shown<BaseProfileFragment>()
        assertNotNull(profile)
        // callChangeListener runs the preference's change listener with the typed text; false
        // means the value was refused and is not stored.
        val email = profile!!.findPreference<EmailPreference>(profile.getString(R.string.pref_key_email))!!
        assertFalse(email.callChangeListener("ann.example.com"))
        // The error dialog is posted, so the looper must run before ShadowDialog can see it.
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Please enter a valid email address.", dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
    }

    @Test fun signInFromTheProfileTabChecksTheEmailBeforeAskingTheAccountService() {
        post(MainActivity.RouteToProfileEvent)
        rule.onNodeWithText("Sign In").performClick()
        idle()
        assertNotNull(shown<SubscribingExplorationFragment>())
        // The fields are found by their set-text action (first is email, second is password), and
        // the first toggleable control is ticked, so only the email can hold the button back.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ann.example.com")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("secret1")
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onNodeWithText("Please enter a valid email address").assertExists()
        // With a malformed email the primary button stays disabled, and the server never receives
        // a /users/signin request, so the check happens in the app.
        rule.onNodeWithTag("sign-in-primary-button").assertIsNotEnabled()
        assertTrue(server.requests.none { it.contains("/users/signin") })
    }

    @Test fun signInFromTheProfileTabStaysSignedIn() {
        post(MainActivity.RouteToProfileEvent)
        rule.onNodeWithText("Sign In").performClick()
        idle()
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ann@example.com")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("secret1")
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onNodeWithTag("sign-in-primary-button").performClick()
        try { // the sign-in's SESSION cookie keeps the session through the entitlement refresh: the profile's rows show
            rule.waitUntil(10_000) { idle(); rule.onAllNodesWithText("Manage Profile").fetchSemanticsNodes().isNotEmpty() }
            // A request to the token path of user u1 shows the app went on from sign-in to fetch a
            // token.
            assertTrue(server.requests.any { it.endsWith("/users/u1/auth/token") })
            // firstOrNull takes the flow's first value; a non-null value means a token is held.
            assertNotNull(runBlocking { AppModule.bedrockRepository.getAccessToken().firstOrNull() }) // its token has not expired
        } finally {
            runBlocking { AppModule.bedrockRepository.signOut() } // the account client's session outlives a test
        }
    }

    @Test fun subscribeOnTheHomeAppBarOpensThePaywall() {
        // Taps the skip button shown at start, if there is one; the ?. call does nothing when
        // there is no such view.
        scenario.onActivity { it.findViewById<android.view.View>(R.id.skip_button)?.performClick() }
        // Each poll runs the looper first, so the home screen's loading can progress between
        // checks.
        rule.waitUntil(10_000) { idle(); rule.onAllNodesWithTag("nbc-scaffold-subscribe-button").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("nbc-scaffold-subscribe-button").performClick()
        idle()
        rule.onNodeWithTag("paywall").assertExists()
    }

    @Test fun sessionExpiryIsShownToTheUser() {
        // post has already run the looper, so the dialog exists by the time the latest dialog is
        // read.
        post(MainActivity.SessionExpiredEvent)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
    }

    @Test fun manageProfileOpensFromItsRequestAndClosesOnSignOut() {
        post(ManageProfileRequest)
        assertNotNull(shown<ManageProfileFragment>())
        rule.onNodeWithTag("manage-profile-sign-out").performClick()
        // Sign-out closes the screen asynchronously; the poll ends once no ManageProfileFragment
        // is left anywhere in the tree.
        rule.waitUntil(10_000) { idle(); shown<ManageProfileFragment>() == null }
    }

    @Test fun subscriptionManagementOpensFromItsRequest() {
        // The request carries a subscription id; the test checks only that the management screen
        // gets attached.
        post(SubscriptionManagementRequest("sub-1"))
        assertNotNull(shown<SubscriptionManagementFragment>())
    }

    @Test fun newslettersOpenFromTheirRequestAndCloseOnClose() {
        post(ManageNewslettersRequest)
        assertNotNull(shown<ManageNewslettersFragment>())
        // A Close description alone could match other nodes, so the match is narrowed to the node
        // under the newsletters app bar.
        rule.onNode(hasContentDescription("Close") and hasAnyAncestor(hasTestTag("manage-newsletters-app-bar"))).performClick()
        rule.waitUntil(10_000) { idle(); shown<ManageNewslettersFragment>() == null }
    }

    @Test fun contentPreferencesOpenInTheSubscriptionFlow() {
        post(ManageContentPreferencesRequest)
        // Content preferences open inside SubscribingExplorationFragment rather than a fragment of
        // their own.
        assertNotNull(shown<SubscribingExplorationFragment>())
    }
    @Test fun socialSignInFromTheSignInScreenWaitsForTheTermsToBeAccepted() {
        post(MainActivity.RouteToProfileEvent)
        rule.onNodeWithText("Sign In").performClick()
        idle()
        // The social button can lie below the fold even on the tall screen, so it is scrolled into
        // view first.
        rule.onNodeWithText("Continue with Google").performScrollTo().performClick()
        // The terms prompt appears before any social sign-in goes ahead. While its box is unticked
        // the button stays disabled, and ticking it enables the button.
        rule.waitUntil(10_000) { idle(); rule.onAllNodesWithText("Before we get started...").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Continue with Google").assertIsNotEnabled()
        rule.onAllNodes(isToggleable()).onFirst().performClick()
        rule.onNodeWithText("Continue with Google").assertIsEnabled()
    }

    @Test fun paywallWithoutTheStoreOffersNoPlanAndStaysUnpaid() {
        // Subscriptions carries a route and a flow value, which opens the subscription flow
        // straight on the paywall.
        post(BaseProfileFragment.Subscriptions(route = SubscriptionScreen.Paywall.route, flow = SubscriptionFlow.FreeToSubscribed.value))
        rule.onNodeWithTag("paywall").assertExists()
        // Without a country the store sells in, the paywall shows this text in place of any plan.
        rule.onNodeWithText("Subscriptions are not available in your region.").assertExists()
        assertFalse(AppModule.bedrockRepository.isSubscribed())
    }

    @Test fun restoreOnThePaywallFindsNoStorePurchase() {
        post(BaseProfileFragment.Subscriptions(route = SubscriptionScreen.Paywall.route, flow = SubscriptionFlow.FreeToSubscribed.value))
        // the store answers a country it sells in (the stand-in gives none) and holds no purchase
        @Suppress("UNCHECKED_CAST")
        val country = SubscriptionManager::class.java.getDeclaredField("_countryCode").apply { isAccessible = true }
            .get(SubscriptionManager) as MutableSharedFlow<String>
        // The private _countryCode flow on the SubscriptionManager object is reached by
        // reflection. tryEmit does not suspend, so it can run inside the poll, and each poll emits
        // the country again until the paywall shows it.
        try {
            rule.waitUntil(10_000) { country.tryEmit("US"); idle(); rule.onAllNodesWithText("Restore purchase").fetchSemanticsNodes().isNotEmpty() }
            // the paywall may recompose as the store's country settles: the click goes to the button shown for "US"
            rule.waitUntil(10_000) { country.tryEmit("US"); idle(); runCatching { rule.onNodeWithText("Restore purchase").performScrollTo().performClick() }.isSuccess }
            // The store's restore answer arrives asynchronously, and this text appears once it
            // finds nothing.
            rule.waitUntil(10_000) { idle(); rule.onAllNodesWithText("No purchase to restore").fetchSemanticsNodes().isNotEmpty() }
            assertFalse(AppModule.bedrockRepository.isSubscribed())
        } finally {
            country.tryEmit("NA") // the stand-in's answer again, for the tests after this one in the JVM
        }
    }
}
