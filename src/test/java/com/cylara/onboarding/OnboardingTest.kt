package com.cylara.onboarding

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.OnboardingFragment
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

/** Job 6: first-run onboarding, from the program's start (NBCApplication -> MainActivity). */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private lateinit var server: StandInServer

    @Before fun startServer() { server = StandInServer(File("data/main"), 18080) }

    @After fun stopServer() = server.close()

    /** Runs the main looper while background work (coroutines, geocoder) completes, until [done]. */
    private fun settle(ms: Long = 2000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle() }

    private fun onboarding(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_view)

    private fun locationStep(activity: MainActivity): OnboardingLocationStepView {
        var step: OnboardingLocationStepView? = null
        settle(3000) { step = find(activity.window.decorView); step != null }
        return step!!
    }

    private inline fun <reified T : View> find(v: View): T? = find(v, T::class.java)

    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    @Test
    fun onboardingIsNotOfferedOnceAllDataWasSubmitted() {
        UserConfigs.setUserEmail("reader@example.com")
        UserConfigs.updateUserZipCode("10001")

        assertFalse(OnboardingFragment.processOnboardingStatus())
        assertFalse(onboarding(launch()) is OnboardingFragment)
    }
}
