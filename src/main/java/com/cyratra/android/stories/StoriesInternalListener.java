package com.cyratra.android.stories;

/**
 * Internal Stories Listener, used to listen to updates from Taboola Classic Units via the TBLWebUnit
 *
 */
public interface StoriesInternalListener {
    /**
     * Load data. JSON as String.
     *
     * @param data JSON as String
     */
    void onData(String data);

    /**
     * Story was final event on full screen
     */
    void onFinishShowingFullScreen();

    /**
     * Carousel failed loading
     */
    void carouselTopicsFailedToLoad();

    /**
     * Result from opening full screen story
     *
     * @param storyManagedToOpen to know if open succeed
     */
    void fullScreenStoryManagedToOpen(boolean storyManagedToOpen);
}
