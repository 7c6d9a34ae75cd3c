/*
 * Base class of optional callbacks for a classic unit. Every method has an empty or default body,
 * so a subclass overrides only the events it cares about. Loading, failure, resize, generic event,
 * widget-on-top and update-completed notifications return nothing. onItemClick returns a decision
 * that tells the SDK how to treat the click.
 */
package com.cyratra.android.listeners;

public abstract class TBLClassicListener {
    /**
     * Taboola content finish loading.
     * Can be used to add paddings to the view.
     */
    public void onAdReceiveSuccess() {
    }

    /**
     * Taboola content unable to load.
     * @param  errorMessage - Error message.
     */
    public void onAdReceiveFail(final String errorMessage) {
    }

    /**
     * Scalable HTML content height has changed.
     * Can be used to adjust parent height according to the new content height
     * @param newHeight - HTML content height.
     */
    public void onResize(final int newHeight) {
    }

    /**
     * Triggered when an event occurs.
     * @param type    Event type.
     * @param message A message from the event.
     */
    public void onEvent(int type, String message) {
    }

    /**
     * Callback for item click.
     *
     * @param placementName The customer unit placement name.
     * @param itemId        The item id.
     * @param clickUrl      The item url.
     * @param isOrganic     Indication if item is organic or sponsored.
     * @param customData    Optional data given by user when unit interface was configured.
     * @return Boolean indication to the SDK whether to open item URL or not. Returning false cancels
     * the default behavior of the sdk.
     */
    public boolean onItemClick(final String placementName, final String itemId, final String clickUrl, final boolean isOrganic, final String customData) {
        // Defaults to true, so subclasses that override only other callbacks keep the SDK's own
        // click handling.
        return true;
    }

    /**
     * Triggered when the Taboola widget is on top.
     */
    public void onTaboolaWidgetOnTop() {
    }

    /**
     * Called when update content is finished.
     */
    public void onUpdateContentCompleted() {
    }
}
