/*
 * Drives two buffer-trend policies with timed buffer samples. It checks which bitrate drop each
 * draining rate selects, and that a large buffer selects none.
 */
package androidx.media3.exoplayer.heuristics.upstream

import androidx.media3.exoplayer.heuristics.upstream.BufferHealthTrendingPolicies.BufferHealthTrendingPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BufferHealthTrendingPoliciesTest {
    @Test fun drainingBufferPicksTheLargestDropItLosesFastEnoughFor() {
        val policies = BufferHealthTrendingPolicies(
            BufferHealthTrendingPolicy(4, 2000, 20000, 0.25f), BufferHealthTrendingPolicy(4, 5000, 20000, 0.5f))
        // buffer in microseconds, one update every two seconds: 3 s lost over the 4 s window
        policies.update(16_000_000L)
        // Each sample comes two seconds of shadow clock after the last, so the policies see
        // timestamps spread across their window.
        for (buffered in listOf(15_000_000L, 13_000_000L)) { ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); policies.update(buffered) }
        assertEquals(0.25f, policies.find(13_000_000L)!!.bitrateDropPercentage)
        // then 6 s lost over the window
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); policies.update(9_000_000L)
        assertEquals(0.5f, policies.find(9_000_000L)!!.bitrateDropPercentage)
        // above every policy's buffer ceiling
        assertNull(policies.find(25_000_000L))
    }
}
