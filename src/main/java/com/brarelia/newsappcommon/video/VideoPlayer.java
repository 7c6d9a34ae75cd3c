/*
 * Declares one method that returns the current video playback position in milliseconds.
 */
package com.brarelia.newsappcommon.video;

public interface VideoPlayer {
    long getCurrentVideoPlaybackTimeMillis();
}
