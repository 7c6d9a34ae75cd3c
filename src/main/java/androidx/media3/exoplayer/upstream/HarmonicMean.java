package androidx.media3.exoplayer.upstream;

import androidx.media3.common.C;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to calculate a harmonic mean.
 */
public class HarmonicMean {

    private final int minSize;
    private final int maxSize;
    private final List<Long> values;

    private double sum;

    /**
     * Creates a new {@link HarmonicMean} instance.
     *
     * @param minSize the number of samples required to calculate a value.
     * @param maxSize the number of samples to keep.
     */
    public HarmonicMean(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        sum = 0.0D;
        values = new ArrayList<>();
    }

    /**
     * Add a new sample by specifying the value.
     *
     * @param value the sample value, has to be a positive number.
     */
    public void add(long value) {
        synchronized (values) {
            // Non-positive values are ignored, since their reciprocal is infinite or negative.
            if (value <= 0) {
                return;
            }
            if (values.size() == maxSize) {
                long removedValue = values.remove(0);
                // Removing the oldest keeps sum equal to the reciprocals of exactly the stored
                // values.
                sum -= 1.0D / removedValue;
            }
            values.add(value);
            sum += 1.0D / value;
        }
    }

    /**
     * Calculates the harmonic mean of all the samples currently stored.
     *
     * @return the harmonic mean, or {@link androidx.media3.common.C#TIME_UNSET} if there aren't enough samples yet.
     */
    public long calculate() {
        synchronized (values) {
            // Count divided by the sum of reciprocals; e.g. 100 and 300 give 2 / (1/100 + 1/300) =
            // 150. Truncated toward zero.
            return values.size() >= minSize ? (long) (values.size() / sum)
                    : C.TIME_UNSET;
        }
    }

    /**
     * Resets the state.
     */
    public void reset() {
        synchronized (values) {
            values.clear();
            sum = 0.0D;
        }
    }

}
