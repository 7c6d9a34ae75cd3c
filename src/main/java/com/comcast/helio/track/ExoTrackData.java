/*
 * An immutable triple of renderer, group and track indices that names one track position. Equality
 * and hashing use all three indices, so two instances with the same numbers are interchangeable as
 * keys.
 */
package com.comcast.helio.track;

public final class ExoTrackData {
    private final int groupIndex;
    private final int rendererIndex;
    private final int trackIndex;

    /**
     * The constructor takes the renderer index first, although the fields list the group index
     * first, so arguments must follow this signature.
     */
    public ExoTrackData(int rendererIndex, int groupIndex, int trackIndex) {
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExoTrackData)) return false;

        ExoTrackData that = (ExoTrackData) o;

        if (rendererIndex != that.rendererIndex) return false;
        if (groupIndex != that.groupIndex) return false;
        return trackIndex == that.trackIndex;
    }

    public final int getGroupIndex() {
        return this.groupIndex;
    }

    public final int getRendererIndex() {
        return this.rendererIndex;
    }

    public final int getTrackIndex() {
        return this.trackIndex;
    }

    @Override
    public int hashCode() {
        // Each index is mixed with the multiplier 31 in the same order equals compares them, so
        // equal triples always hash alike.
        int result = Integer.hashCode(rendererIndex);
        result = 31 * result + Integer.hashCode(groupIndex);
        result = 31 * result + Integer.hashCode(trackIndex);
        return result;
    }

    @Override
    public String toString() {
        return "ExoTrackData(rendererIndex=" + rendererIndex + ", groupIndex=" + groupIndex + ", trackIndex=" + trackIndex + ')';
    }
}
