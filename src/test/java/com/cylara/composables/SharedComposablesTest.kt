/*
 * Renders shared composables on their own, without the program's activity or application startup,
 * and checks what each shows and which callback a tap reaches. Each test sets its content on a
 * compose rule. Before that rule launches its bare activity, the outer rule registers that
 * activity with the package manager. Inputs held in mutableStateOf let a test change a value after
 * the first composition and check the recomposed result. Native graphics let the banner test
 * capture real pixels into a PNG file.
 */
package com.cylara.composables

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.unit.dp
import com.cylara.composables.modules.FastChannelModuleItem
import com.cylara.composables.modules.SubscriptionBannerModuleItem
import com.cylara.composables.utils.ComposeMockLocalNewsManager
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.structures.FastChannelItem
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.onboarding.WelcomeScreen
import com.cylara.composables.subscriptions.components.MoreButtons
import com.cylara.ui.theme.SubscriptionTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The Config swaps in the plain Application class, so the program's own application does not start
 * for these tests. NATIVE graphics mode is what lets captureToImage draw real pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SharedComposablesTest {
    /**
     * This is not a rule by itself: the chain below wraps it, so the activity registration runs
     * before it launches anything.
     */
    val rule = createComposeRule()

    // The test activity comes from ui-test-manifest, whose manifest the build does not merge.
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The activity is registered for the application's package only when it is not yet
            // known, so a repeat before() adds no duplicate entry.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(rule)

    @Test fun subscriptionBannerShowsTitleAndSubscribes() {
        // Counts taps, so the single click below must reach onSubscribeClick exactly once.
        var clicks = 0
        rule.setContent {
            SubscriptionBannerModuleItem(title = "Go ad-free", buttonLabel = "Subscribe", onSubscribeClick = { clicks++ })
        }
        rule.onNodeWithText("Go ad-free").assertIsDisplayed()
        rule.onNodeWithTag("subscription-banner-button").assertIsDisplayed().performClick()
        assertEquals(1, clicks)
        // Captures the whole composed root as a bitmap and writes it as a PNG under
        // target/screenshots, creating parent directories first. The 500-byte floor fails the test
        // if the file is missing or nearly empty.
        val img = rule.onRoot().captureToImage().asAndroidBitmap()
        val out = File("target/screenshots/subscription-banner.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { img.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 500)
    }

    /** With local news shown, the local channel ("chicago") is the first tile, also once the page reloads the module. */
    @Test fun fastChannelsPutTheLocalChannelFirst() {
        // Each call builds a new module with the local id last in the list, so the composable must
        // move that channel to the front itself.
        fun loaded() = FastChannelsModule().apply {
            items = listOf("national", "sports", "chicago").map { FastChannelItem().apply { id = it } }
        }
        // Held as state, so the later reassignment recomposes FastChannelModuleItem with an equal
        // but new module, as a page reload would.
        var module by mutableStateOf(loaded())
        rule.setContent { FastChannelModuleItem(module, ComposeMockLocalNewsManager) }
        // useUnmergedTree queries the badge's own node rather than a merged parent. The same 176dp
        // bound must hold both before and after the reload.
        assertTrue(rule.onNodeWithTag("locationBadge", useUnmergedTree = true).getBoundsInRoot().left < 176.dp)
        module = loaded()
        assertTrue(rule.onNodeWithTag("locationBadge", useUnmergedTree = true).getBoundsInRoot().left < 176.dp)
    }

    @Test fun signInButtonsCallTheirProvider() {
        // Records provider names in tap order, so the expected list proves that each button calls
        // only its own callback and that the taps land in order.
        val calls = mutableListOf<String>()
        rule.setContent {
            SubscriptionTheme { MoreButtons(onSignInWithApple = { calls += "apple" }, onSignInWithGoogle = { calls += "google" }) }
        }
        rule.onNodeWithText("Continue with Google").performClick()
        rule.onNodeWithText("Continue with Apple").performClick()
        assertEquals(listOf("google", "apple"), calls)
    }

    @Test fun appleButtonWaitsForTerms() {
        // With termsAccepted false, the button must be present but disabled. The no-op onClick is
        // never reached.
        rule.setContent { SubscriptionTheme { AppleSignInButton(onClick = {}, termsAccepted = false) } }
        rule.onNodeWithText("Continue with Apple").assertIsNotEnabled()
    }

    @Test fun welcomeScreenGreets() {
        // WelcomeScreen is composed inside an AnimatedVisibility that is already visible, so its
        // greeting and logo are checked as displayed at once.
        rule.setContent { AnimatedVisibility(visible = true) { WelcomeScreen() } }
        rule.onNodeWithText("Welcome!").assertIsDisplayed()
        rule.onNodeWithContentDescription("NBC News Logo").assertIsDisplayed()
    }

    @Test fun toolbarOffersSubscribeOnlyToNonSubscribers() {
        // Starts as REGISTERED, which shows the subscribe button. Switching to SUBSCRIBER
        // recomposes the toolbar, which must then drop that button while the profile action stays.
        var status by mutableStateOf(AccountStatus.REGISTERED)
        var subscribeClicks = 0
        rule.setContent {
            AccountToolbarActions(status, state = AccountToolbarState(buttonText = "Subscribe", onSubscribeClick = { subscribeClicks++ }))
        }
        rule.onNodeWithTag("nbc-scaffold-subscribe-button").assertTextEquals("Subscribe").performClick()
        assertEquals(1, subscribeClicks)
        status = AccountStatus.SUBSCRIBER
        rule.onNodeWithTag("nbc-scaffold-subscribe-button").assertDoesNotExist()
        rule.onNodeWithContentDescription("Profile").assertIsDisplayed()
    }
}
