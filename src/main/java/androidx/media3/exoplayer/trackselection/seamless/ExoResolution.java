/*
 * Holds a width and a height in pixels as boxed Integers, either of which may be null, and
 * compares them by value, so two instances with equal dimensions are equal and hash alike;
 * toString prints them as width x height.
 */
package androidx.media3.exoplayer.trackselection.seamless;

import androidx.media3.common.util.Util;

/**
 * Container class for a resolution.
 */
public class ExoResolution {

    public final Integer widthPixels;
    public final Integer heightPixels;

    public ExoResolution(Integer widthPixels, Integer heightPixels) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof ExoResolution)) {
            return false;
        }

        ExoResolution resolution = (ExoResolution) object;
        // Both dimensions go through Util.areEqual, which also matches two nulls. hashCode is
        // overridden to match this equals.
        return Util.areEqual(this.heightPixels, resolution.heightPixels)
                && Util.areEqual(this.widthPixels, resolution.widthPixels);
    }

    @Override
    public int hashCode() {
        // A null dimension counts as 0; for example 1920 x 1080 hashes to 31 * 1920 + 1080 =
        // 60600.
        int result = widthPixels == null ? 0 : widthPixels.hashCode();
        return 31 * result + (heightPixels == null ? 0 : heightPixels.hashCode());
    }

    @Override
    public String toString() {
        return "ExoResolution{" + this.widthPixels + " x " + this.heightPixels + "}";
    }

}
