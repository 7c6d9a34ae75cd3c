/*
 * Checks that BandwidthFractionWeightedPolicies scales a bandwidth fraction by time-to-first-byte
 * and, once the buffer passes its threshold, also by buffer health. A BandwidthMeter built inline
 * reports a fixed bitrate of 2,000,000 and takes its time-to-first-byte from a
 * HarmonicMeanTimeToFirstByteEstimator seeded with the samples 100 and 300.
 */
package com.google.android.exoplayer2.trackselection.heuristics

import android.os.Handler
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.HarmonicMeanTimeToFirstByteEstimator
import com.google.android.exoplayer2.upstream.TransferListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.ln

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BandwidthFractionWeightedPoliciesTest {

    @Test
    fun latencyAndBufferHealthWeightTheBandwidthFraction() {
        val ttfb = HarmonicMeanTimeToFirstByteEstimator.Builder().setInitialSamples(listOf(100L, 300L)).build()
        val meter = object : BandwidthMeter {
            override fun getBitrateEstimate() = 2_000_000L
            override fun getTransferListener(): TransferListener? = null
            override fun addEventListener(handler: Handler, listener: BandwidthMeter.EventListener) {}
            override fun removeEventListener(listener: BandwidthMeter.EventListener) {}
            override fun getTimeToFirstByteEstimateUs() = ttfb.timeToFirstByteEstimateUs
        }
        // The latency policy gets the parameters 100 and 1000 and the buffer policy gets 5000 and
        // 60000; the expected values below apply ln ratios to the fraction 0.8.
        val policies = BandwidthFractionWeightedPolicies.Builder()
            .withTimeToFirstByteWeightedPolicy(100, 1000)
            .withBufferHealthWeightedPolicy(5000, 60000)
            .build()

        // buffer of 4 s is below the 5 s activation: latency alone weights the fraction
        assertEquals((0.8 * ln(850.0) / ln(999.0)).toFloat(), policies.computeWeightedFraction(meter, 4_000_000L, 0.8f), 1e-5f)
        val both = policies.computeWeightedFraction(meter, 10_000_000L, 0.8f)
        // With a 10 s buffer both policies apply, and the result is the mean of the two weighted
        // fractions.
        assertEquals(((0.8 * ln(850.0) / ln(999.0) + 0.8 * ln(20.0) / ln(59.0)) / 2).toFloat(), both, 1e-5f)
    }
}
