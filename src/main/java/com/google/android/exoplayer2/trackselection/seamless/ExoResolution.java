/*
 * Value type for a video width and height in pixels, either of which may be null, with equality
 * and hashing over both dimensions.
 */
package com.google.android.exoplayer2.trackselection.seamless;

import com.google.android.exoplayer2.util.Util;

public class ExoResolution {
    public final Integer widthPixels;
    public final Integer heightPixels;

    public ExoResolution(Integer widthPixels, Integer heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExoResolution)) return false;

        ExoResolution that = (ExoResolution) o;

        // Either dimension may be null, so both are compared null-safely.
        return Util.areEqual(heightPixels, that.heightPixels) &&
                Util.areEqual(widthPixels, that.widthPixels);

    }

    @Override
    public int hashCode() {
        // Null counts as 0. For example, 1920 x 1080 hashes to 31 × 1920 + 1080 = 60600, and equal
        // resolutions hash alike because both methods use the same two fields.
        int result = widthPixels == null ? 0 : widthPixels.hashCode();
        return 31 * result + (heightPixels == null ? 0 : heightPixels.hashCode());
    }

    @Override
    public String toString() {
        return "ExoResolution{" +
                widthPixels + " x " + heightPixels +
                '}';
    }
}
