/*
 * Base class of optional home-page callbacks with empty defaults. It covers ready-status changes,
 * errors that may carry an HTTP status, and item clicks whose boolean result steers the SDK's
 * click handling.
 */
package com.cyratra.android.listeners;

public abstract class TBLHomePageListener {

    /**
     * HP notify about a change of its ready status.
     *
     * @param isReady             True if the HP is ready, otherwise false.
     */
    public void onHomePageStatusChanged(final boolean isReady) {
    }

    /**
     * Message from the SDK about error.
     *
     * @param errorMessage Error message from SDK.
     * @param httpStatus   Optional - HTTP error status.
     */
    public void onHomePageError(final String errorMessage, final String httpStatus) {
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
    public boolean onHomePageItemClick(final String placementName, final String itemId, final String clickUrl, final boolean isOrganic, final String customData) {
        // Returns true unless overridden, so a listener that only watches status or errors never
        // blocks item clicks from opening.
        return true;
    }
}
