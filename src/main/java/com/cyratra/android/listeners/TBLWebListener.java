/*
 * Base class of optional web-unit callbacks with empty defaults. Render, failure and resize
 * notifications carry the webContext string that identifies which publisher context they concern.
 * The other callbacks report events, finished content updates, orientation changes and item
 * clicks.
 */
package com.cyratra.android.listeners;

public abstract class TBLWebListener {
    /**
     * Taboola content finish loading.
     * Can be used to add padding to the view
     * @param webContext      The context of the publisherInfo object
     * @param contentHeight Taboola content height
     */
    public void onRenderSuccessful(final String webContext, final int contentHeight) {
    }

    /**
     * Taboola content unable to load.
     *
     * @param webContext The context of the publisherInfo object
     * @param message    Error message
     */
    public void onRenderFailed(final String webContext, final String message) {
    }

    /**
     * HTML content height has changed.
     * @param webContext The context of the publisherInfo object
     * @param newHeight New height of a WebView.
     */
    public void onResize(final String webContext, final int newHeight) {
    }

    /**
     * Triggered when an event occurs.
     * @param type    Event type.
     * @param message A message from the event.
     */
    public void onEvent(final int type, final String message) {
    }

    /**
     * Item click callback, where url is the clicked item's address and isOrg marks organic versus
     * sponsored.
     */
    public boolean onItemClick(final String placementName, final String itemId, final String url, final boolean isOrg, final String customData) {
        // Returning true by default leaves the SDK's normal click handling in place.
        return true;
    }

    /**
     * Called when update content is finished.
     */
    public void onUpdateContentCompleted() {
    }

    /**
     * Indication for changing in device orientation (portrait/landscape).
     *
     * @param orientation the new orientation
     */
    public void onOrientationChange(final int orientation) {
    }
}
