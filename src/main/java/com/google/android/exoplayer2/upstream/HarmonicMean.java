/*
 * Keeps up to maxSize positive samples and the running sum of their reciprocals, so the harmonic
 * mean (count divided by that sum) needs no loop.
 */
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.util.ArrayList;

public class HarmonicMean {
    private final ArrayList<Long> values;
    private double sum;

    private final int minSize;
    private final int maxSize;

    public HarmonicMean(int minSize, int maxSize) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.sum = 0;
        this.values = new ArrayList<>();
    }

    public void add(long value) {
        // Harmonic Mean does not support
        // negative or zero values
        if (value <= 0) {
            return;
        }

        // When the window is full, the oldest sample is evicted and its reciprocal subtracted,
        // keeping sum in step with values.
        if (values.size() == maxSize) {
            long removed = values.remove(0);
            sum -= 1d / removed;
        }

        values.add(value);
        sum += (1d / value);
    }

    public long calculate() {
        if (values.size() < minSize) {
            return C.TIME_UNSET;
        }

        // For example, 100 and 300 give 2 / (1/100 + 1/300) = 150; the cast truncates.
        return (long) (values.size() / sum);
    }

    public void reset() {
        values.clear();
        sum = 0;
    }
}
