/*
 * Extends the classic-unit callbacks with stories events: the stories view finishing loading,
 * stories errors, and the full-screen story opening and closing.
 */
package com.cyratra.android.listeners;

public abstract class TBLStoriesListener extends TBLClassicListener {

    /**
     * Stories View Loaded.
     */
    public void onStoriesViewLoaded() {
    }

    /**
     * General error regarding stories.
     * @param errorMessage - Error message.
     */
    public void onStoriesError(final String errorMessage) {
    }

    /**
     * Full screen is open
     * Use this to stop sound / video
     */
    public void onStoriesFullScreenOpen() {
    }

    /**
     * Full screen is no longer open
     * Use this to start again sound / video
     */
    public void onStoriesFullScreenClose() {
    }

}
