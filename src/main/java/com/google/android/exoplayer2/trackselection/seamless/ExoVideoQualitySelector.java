package com.google.android.exoplayer2.trackselection.seamless;

/**
 * Defines components that are able to report which resolution
 * and maximum bitrates the video player can play during playback
 */
public interface ExoVideoQualitySelector {

    /**
     * @return the resolution that the player is able to reach at this time
     */
    ExoResolution getMaximumVideoResolution();

    /**
     * @return the maximum bitrate the player is able to reach at this time
     */
    Integer getMaximumVideoBitrate();

}
