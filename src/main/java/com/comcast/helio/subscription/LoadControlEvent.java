/*
 * An immutable snapshot of buffer state: the buffered duration, the minimum and maximum buffer
 * bounds in milliseconds, and whether loading is in progress. Two events are equal when all four
 * values match, and hashCode combines the same four values, so events can be compared or used as
 * map keys.
 */
package com.comcast.helio.subscription;

public final class LoadControlEvent extends Event {
    private final long bufferedDurationMs;
    private final long maxBufferMs;
    private final long minBufferMs;
    private final boolean isLoading;

    /**
     * The arguments come in the order buffered, min, max, loading, while the fields declare max
     * before min, so pass them by position with care.
     */
    public LoadControlEvent(long bufferedDurationMs,
                            long minBufferMs,
                            long maxBufferMs,
                            boolean isLoading) {
        super(null);
        this.bufferedDurationMs = bufferedDurationMs;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.isLoading = isLoading;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this instanceof check cannot be fooled by a subclass and equality
        // stays symmetric.
        if (!(o instanceof LoadControlEvent)) return false;

        LoadControlEvent that = (LoadControlEvent) o;

        if (bufferedDurationMs != that.bufferedDurationMs) return false;
        if (minBufferMs != that.minBufferMs) return false;
        if (maxBufferMs != that.maxBufferMs) return false;
        return isLoading == that.isLoading;
    }

    public final long getBufferedDurationMs() {
        return this.bufferedDurationMs;
    }

    public final long getMaxBufferMs() {
        return this.maxBufferMs;
    }

    public final long getMinBufferMs() {
        return this.minBufferMs;
    }

    @Override
    public int hashCode() {
        // Fields are folded in with the multiplier 31 in the same order equals checks them, and
        // the boolean adds 1 or 0.
        int result = Long.hashCode(bufferedDurationMs);
        result = 31 * result + Long.hashCode(minBufferMs);
        result = 31 * result + Long.hashCode(maxBufferMs);
        result = 31 * result + (isLoading ? 1 : 0);
        return result;
    }

    public final boolean isLoading() {
        return this.isLoading;
    }

    @Override
    public String toString() {
        return "LoadControlEvent(bufferedDurationMs=" + bufferedDurationMs + ", minBufferMs=" + minBufferMs + ", maxBufferMs=" + maxBufferMs + ", isLoading=" + isLoading + ')';
    }
}
