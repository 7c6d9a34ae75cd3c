/*
 * Checks services that MainActivity runs when a Compose test rule launches it inside the shell
 * data chain, with the home web fragment flag off. They cover a flexible update through a fake
 * update manager ending in a restart, and attribution results opening a tab link at once or after
 * onboarding. A consent broadcast must reach the event tracker, and a denied notification
 * permission must show a toast. Private members are reached by reflection, and until() steps the
 * main looper one task at a time so each state change can be seen.
 */
package com.cylara.shell

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.ListenFragment
import com.cylara.fragments.OnboardingFragment
import com.cylara.injection.AppModule
import com.cylara.media.advanceUntil
import com.cylara.utils.InAppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.mparticle.AttributionResult
import com.mparticle.MParticle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Main-screen services run from MainActivity: in-app update, attribution links, consent, notification permission. */
@RunWith(RobolectricTestRunner::class)
class InAppUpdateManagerTest {
    /**
     * Not a rule on its own; the chain below wraps it so the shell data is in place before
     * MainActivity launches.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = shellData(flags = mapOf("enable-home-web-fragment" to false)).around(rule)

    /**
     * Opens a private field of MainActivity for reading or writing by reflection.
     */
    private fun field(name: String) = MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; null
     * when no view matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** Runs the main looper's tasks one by one (bounded) until [done]. */
    private fun until(done: () -> Boolean): Boolean {
        // Checks done before each of up to 2000 single tasks and once more after; it returns false
        // instead of throwing, so callers must assert the result.
        repeat(2_000) { if (done()) return true; shadowOf(android.os.Looper.getMainLooper()).runOneTask() }
        return done()
    }

    @Test
    fun downloadedUpdateOffersRestart() {
        val activity = rule.activity
        val fake = FakeAppUpdateManager(activity)
        // Swaps in an update manager built on the fake, reusing the activity's own result launcher
        // and listener so the flow still reports back to MainActivity.
        @Suppress("UNCHECKED_CAST")
        field("inAppUpdateManager").set(activity, InAppUpdateManager(activity,
            field("activityResultLauncher").get(activity) as androidx.activity.result.ActivityResultLauncher<androidx.activity.result.IntentSenderRequest>,
            field("appUpdateListener").get(activity) as InAppUpdateManager.Listener, fake))
        // Version code 2 with the FLEXIBLE type makes the fake report an update the manager can
        // start.
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        // Steps the lifecycle back to STARTED and then RESUMED so the resume path runs again with
        // the fake in place.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        assertTrue(until { fake.isConfirmationDialogVisible })
        // The fake's state changes run on the UI thread, where the activity's listener reacts to
        // them.
        rule.runOnUiThread { fake.userAcceptsUpdate(); fake.downloadStarts(); fake.downloadCompletes() }
        assertTrue(until { activity.window.decorView.withText("An update has just been downloaded") != null })
        // Tapping Restart completes the update, which the fake shows as its install splash screen.
        rule.runOnUiThread { activity.window.decorView.withText("Restart")!!.performClick() }
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    /** An attribution result that the started mParticle hands its listener (the Branch component) opens its link. */
    @Test
    fun attributionLinkOpensItsTab() {
        // Delivers a result straight to the listener the started mParticle instance holds; the
        // +non_branch_link parameter carries the tab link.
        rule.runOnUiThread {
            MParticle.getInstance()!!.attributionListener!!
                .onResult(AttributionResult().setParameters(JSONObject().put("+non_branch_link", "cylara://tab/live")))
        }
        // waitUntil fails after ten seconds unless the link has put ListenFragment in the main
        // container.
        rule.waitUntil(10_000) { rule.activity.supportFragmentManager.findFragmentById(R.id.main_container) is ListenFragment }
    }

    /** A first session's link waits while the onboarding shows; finishing the onboarding opens it. */
    @Test
    fun firstSessionLinkOpensAfterTheOnboarding() {
        rule.runOnUiThread {
            MParticle.getInstance()!!.attributionListener!!.onResult(AttributionResult()
                .setParameters(JSONObject().put("+is_first_session", true).put("+non_branch_link", "cylara://tab/live")))
        }
        val fm = rule.activity.supportFragmentManager
        // Onboarding shows in main_view first, and the link has not yet opened its tab.
        assertTrue(until { fm.findFragmentById(R.id.main_view) is OnboardingFragment })
        assertFalse(fm.findFragmentById(R.id.main_container) is ListenFragment)
        rule.runOnUiThread { rule.activity.findViewById<View>(R.id.skip_button).performClick() }
        // Skipping finishes the onboarding: the waiting link opens its tab and main_view empties.
        advanceUntil { fm.findFragmentById(R.id.main_container) is ListenFragment && fm.findFragmentById(R.id.main_view) == null }
    }

    @Test
    fun consentChangeReachesTheTracker() {
        // The consent string goes into the default preferences of AppModule's context, which the
        // broadcast's handler reads.
        PreferenceManager.getDefaultSharedPreferences(AppModule.context).edit().putString("IABGPP_6_String", "1YNN").commit()
        // setPackage limits the broadcast to this app's receivers.
        rule.runOnUiThread { rule.activity.sendBroadcast(Intent("SPD_BG").setPackage(rule.activity.packageName)) }
        // optedInStatus is private on the tracker, so reflection reads it.
        val optedIn = AppModule.eventTracker.javaClass.getDeclaredField("optedInStatus").apply { isAccessible = true }
        assertTrue(until { optedIn.get(AppModule.eventTracker) == true })
    }

    @Test
    fun deniedNotificationPermissionIsToasted() {
        // Posting the request event makes the activity ask for POST_NOTIFICATIONS.
        rule.runOnUiThread { AppModule.eventBus.post(MainActivity.NotificationPermissionRequest()) }
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions.single())
        rule.runOnUiThread {
            // Robolectric does not answer the request, so the denial is delivered by hand with the
            // recorded request code.
            rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertEquals(rule.activity.getString(R.string.notifications_disabled), ShadowToast.getTextOfLatestToast())
    }
}
