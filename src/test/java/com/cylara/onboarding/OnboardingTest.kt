/*
 * Drives first-run onboarding through a real MainActivity under Robolectric, with a local server
 * on port 18080 serving files from data/main. Each test clears the app-wide preferences and opens
 * the server before launching anything. Activities are launched through a helper that records
 * their controllers so teardown can stop them. Asynchronous work is awaited by idling the main
 * looper in rounds until a condition holds or a wall-clock deadline passes. Views are found by
 * walking the decor view tree for the first view of a class.
 */
package com.cylara.onboarding

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.OnboardingFragment
import com.cylara.injection.AppModule
import com.cylara.localnews.LocalNewsManager
import com.cylara.utils.UserConfigs
import com.cylara.views.onboarding.OnboardingLocationStepView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

/** First-run onboarding, from the program's start (NBCApplication -> MainActivity). */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * Created fresh in start and closed in stop, so each test gets its own server.
     */
    private lateinit var server: StandInServer

    @Before fun start() {
        // the app-wide preferences object outlives each test's Application: start from a fresh install's
        AppModule.sharedPreferences.edit().clear().commit()
        server = StandInServer(File("data/main"), 18080)
    }

    /**
     * Controllers of every activity built by launch; stop takes each through pause, stop and
     * destroy in that order.
     */
    private val started = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

    @After fun stop() { // a started MainActivity stays on the app-wide event bus until it stops
        started.forEach { it.pause().stop().destroy() }
        server.close()
    }

    /** Runs the main looper while background work (coroutines, geocoder) completes, until [done]. */
    private fun settle(ms: Long = 2000, done: () -> Boolean = { false }) {
        // The deadline is wall-clock time. Each round advances the main looper's clock by 100 ms,
        // then sleeps 20 ms so background threads can post their results. With the default done,
        // which never returns true, the loop runs the whole 2000 ms.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The controller is recorded before setup, so stop still tears it down if setup throws; a 2000
     * ms settle follows.
     */
    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { started += it }.setup().get().also { settle() }

    /**
     * Null once the onboarding fragment has been removed from main_view.
     */
    private fun onboarding(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_view)

    private fun locationStep(activity: MainActivity): OnboardingLocationStepView {
        var step: OnboardingLocationStepView? = null
        // Polls for up to 3000 ms; the !! below throws if the step never appeared.
        settle(3000) { step = find(activity.window.decorView); step != null }
        return step!!
    }

    private inline fun <reified T : View> find(v: View): T? = find(v, T::class.java)

    /**
     * Depth-first: the view itself is tested first, then its children in order, returning the
     * first match.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun freshInstallShowsOnboardingAndSkipFinishesIt() {
        val activity = launch()
        assertTrue(onboarding(activity) is OnboardingFragment)

        activity.findViewById<View>(R.id.skip_button).performClick()
        settle { onboarding(activity) == null }

        assertNull(onboarding(activity))
        assertTrue(UserConfigs.isOnboardingFinished)
    }

    @Test
    fun malformedZipCodeShowsErrorAndStoresNothing() {
        val step = locationStep(launch())
        step.findViewById<View>(R.id.use_zip_button).performClick()
        val zipView = step.findViewById<View>(R.id.zip_code_view)
        // The letter makes the ZIP code malformed, so submitting should store nothing.
        zipView.findViewById<EditText>(R.id.main_edit_text).setText("12a")
        zipView.findViewById<View>(R.id.submit_button).performClick()

        val error = zipView.findViewById<TextView>(R.id.error_text_view)
        settle(5000) { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(step.context.getString(R.string.invalid_zipcode_error), error.text.toString())
        assertFalse(UserConfigs.locationSubmitted())
        assertEquals("", UserConfigs.getUserZipCode())
    }

    @Test
    fun deniedLocationPermissionShowsNoThanks() {
        val activity = launch()
        val step = locationStep(activity)
        step.findViewById<View>(R.id.turn_on_location_button).performClick()
        // The result is handed to the activity directly with the onboarding request code, as the
        // system would after its permission dialog.
        activity.onRequestPermissionsResult(LocalNewsManager.LocationRequestCode.ONBOARDING.value,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        settle(500)

        // On denial the thanks view stays hidden and the location choices stay shown.
        assertEquals(View.GONE, step.findViewById<View>(R.id.thanks_view).visibility)
        assertEquals(View.VISIBLE, step.findViewById<View>(R.id.items_container).visibility)
    }

    @Test
    fun onboardingIsNotOfferedOnceAllDataWasSubmitted() {
        // Email and ZIP code both set, so neither the status check nor a launch should offer
        // onboarding.
        UserConfigs.setUserEmail("reader@example.com")
        UserConfigs.updateUserZipCode("10001")

        assertFalse(OnboardingFragment.processOnboardingStatus())
        assertFalse(onboarding(launch()) is OnboardingFragment)
    }
}
