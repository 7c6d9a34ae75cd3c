/*
 * Converts transfer samples into bits per second and keeps them in a SlidingPercentile, weighting
 * each by the square root of its byte count so larger transfers count more. Both the running and
 * the initial estimate are the weighted median of that window, and Long.MIN_VALUE is returned
 * while it has no estimate yet. Live and initial samples share the same window, and reset clears
 * both.
 */
package androidx.media3.exoplayer.heuristics.upstream.experimental;

import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.heuristics.upstream.BandwidthSample;
import androidx.media3.exoplayer.upstream.SlidingPercentile;
import androidx.media3.exoplayer.upstream.experimental.BandwidthStatistic;

import java.util.List;

public class HeuristicsBandwidthStatistic implements BandwidthStatistic {

    private final SlidingPercentile slidingPercentile;
    private final boolean useSmallSamplesOverTime;

    public HeuristicsBandwidthStatistic() {
        // Maximum total weight 2000, with the small-sample duration adjustment turned off.
        this(2000, false);
    }

    public HeuristicsBandwidthStatistic(int maxWeight, boolean useSmallSamplesOverTime) {
        slidingPercentile = new SlidingPercentile(maxWeight);
        this.useSmallSamplesOverTime = useSmallSamplesOverTime;
    }

    @Override
    public void addSample(long bytesTransferred, long transferDurationUs) {
        long bitsTransferred = bytesTransferred * 8;
        long transferDurationMs = Util.usToMs(transferDurationUs);
        // The bitrate is computed from the duration in microseconds to keep sub-millisecond
        // precision.
        float bitsPerSecond = bitsTransferred * 1_000_000f / transferDurationUs;

        // Samples are weighted by the square root of their size.
        double adaptedWeight = Math.sqrt(bytesTransferred);

        // The square-root weight falls in [32, 1000) for samples from 1024 bytes up to just under
        // 1,000,000 bytes. With a 1000 ms transfer, factor is 0.65, and a weight of 100 (10000
        // bytes) is multiplied by about 3.23, giving roughly 323.
        if ( useSmallSamplesOverTime && adaptedWeight >= 32 && adaptedWeight < 1000 ) {

            // Adjust the weight of small samples by a cubic function of the transfer duration
            // (capped at 2 seconds):
            // y = 1 - (x - 3) * 0.25 * x * x * (1000 / weight - 1)
            double factor = Math.min(transferDurationMs / 1000.0, 2.0) * 0.65;

            adaptedWeight *= 1 - (factor - 3) * 0.25 * factor * factor * (1000 / adaptedWeight - 1);
        }

        // The adjusted weight is truncated to an int.
        slidingPercentile.addSample( (int) adaptedWeight , bitsPerSecond);
    }

    @Override
    public long getBandwidthEstimate() {
        if (slidingPercentile.isEstimationAvailable()) {
            // The 0.5 percentile of the weighted samples is their weighted median.
            return (long) slidingPercentile.getPercentile(0.5f);
        }
        return Long.MIN_VALUE;
    }

    @Override
    public void reset() {
        slidingPercentile.reset();
    }

    @Override
    public void addInitialBandwidthSamples(List samples) {
        for (BandwidthSample sample : (List<BandwidthSample>) samples) {
            long bitsTransferred = sample.bytesTransferred * 8;
            // Initial samples carry milliseconds, so the bitrate is scaled by 1000 instead of
            // 1,000,000.
            float bitsPerSecond = bitsTransferred * 1000f / sample.elapsedMs;
            // Initial samples use the plain square-root weight, without the small-sample
            // adjustment.
            slidingPercentile.addSample( (int) Math.sqrt(sample.bytesTransferred), bitsPerSecond);
        }
    }

    @Override
    public long getInitialBandwidthEstimate(float fraction) {
        if (slidingPercentile.isEstimationAvailable()) {
            // For example, a median of 4,000,000 bps with fraction 0.75 gives 3,000,000.
            return (long) (slidingPercentile.getPercentile(0.5f) * fraction);
        }
        return Long.MIN_VALUE;
    }
}
