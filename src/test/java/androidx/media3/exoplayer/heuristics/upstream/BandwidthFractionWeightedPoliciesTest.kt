/*
 * Checks how the bandwidth-fraction policies scale a base fraction using the time-to-first-byte
 * estimate and the buffered duration. An inline meter reports a fixed bitrate of 2_000_000 and
 * takes its latency from a lambda, so each test sets the latency the policies read. With two
 * policies, the expected result is the mean of the two weighted values.
 */
package androidx.media3.exoplayer.heuristics.upstream

import android.os.Handler
import androidx.media3.common.C
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.HarmonicMeanTimeToFirstByteEstimator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BandwidthFractionWeightedPoliciesTest {

    /**
     * The lambda is read on every estimate request, so the estimator's current value passes
     * straight through.
     */
    private fun meter(ttfbUs: () -> Long) = object : BandwidthMeter {
        override fun getBitrateEstimate() = 2_000_000L
        override fun getTransferListener(): TransferListener? = null
        override fun addEventListener(handler: Handler, listener: BandwidthMeter.EventListener) {}
        override fun removeEventListener(listener: BandwidthMeter.EventListener) {}
        override fun getTimeToFirstByteEstimateUs() = ttfbUs()
    }

    @Test
    fun latencyAndBufferHealthWeightTheBandwidthFraction() {
        val ttfb = HarmonicMeanTimeToFirstByteEstimator.Builder().setInitialSamples(listOf(100L, 300L)).build()
        // harmonic mean of 100 ms and 300 ms
        assertEquals(150_000L, ttfb.timeToFirstByteEstimateUs)

        val policies = BandwidthFractionWeightedPolicies.Builder()
            .withTimeToFirstByteWeightedPolicy(100, 1000)
            .withBufferHealthWeightedPolicy(5000, 60000)
            .build()
        // 10_000_000 µs is 10 s of buffer, and 0.8 is the base fraction that each policy scales.
        val fraction = policies.computeWeightedFraction(meter { ttfb.timeToFirstByteEstimateUs }, 10_000_000L, 0.8f)

        // 850 is the 1000 ms ceiling less the 150 ms estimate.
        val byLatency = 0.8 * ln(850.0) / ln(999.0)
        val byBuffer = 0.8 * ln(20.0) / ln(59.0)
        assertEquals(((byLatency + byBuffer) / 2).toFloat(), fraction, 1e-5f)
    }

    @Test
    fun lowLatencyRaisesAndHugeLatencyZeroesTheFraction() {
        val policies = BandwidthFractionWeightedPolicies.Builder().withTimeToFirstByteWeightedPolicy(100, 1000).build()
        // 50 ms is under the 100 ms floor, so the result rises above 0.5; 950 is 1000 less 50.
        val low = policies.computeWeightedFraction(meter { 50_000L }, 0, 0.5f)
        assertEquals((0.5 + (1 - ln(950.0) / ln(999.0)) * 0.5).toFloat(), low, 1e-5f)
        // A 2 s latency is above the 1000 ms ceiling, so the fraction becomes zero.
        assertEquals(0f, policies.computeWeightedFraction(meter { 2_000_000L }, 0, 0.5f))
        // no estimate yet: the fraction is left as it is
        assertEquals(0.5f, policies.computeWeightedFraction(meter { C.TIME_UNSET }, 0, 0.5f))
    }
}
