/*
 * Base class of optional native-unit callbacks with no-op defaults. It covers item clicks, generic
 * events carrying an integer type and a message, and image load failures carrying the intended Uri
 * and the thrown exception.
 */
package com.cyratra.android.listeners;

import android.net.Uri;

public abstract class TBLNativeListener {
    /**
     * Callback for item click.
     *
     * @param placementName The customer unit placement name.
     * @param unitId The id of the Taboola unit
     * @param clickUrl       The item url.
     * @param isOrganic   Indication if item is organic or sponsored.
     * @param customData  Optional data given by user when unit interface was configured.
     * @return Boolean indication to the SDK whether to open item URL or not. Returning false cancels
     * the default behavior of the sdk.
     */
    public boolean onItemClick(String placementName, String unitId, String clickUrl, boolean isOrganic, String customData) {
        // True by default, so unless a subclass returns false the SDK goes on with its usual
        // handling of the clicked item.
        return true;
    }

    /**
     * Triggered when events happen
     * @param eventType Event type.
     * @param message A message from the event.
     */
    public void onEvent(int eventType, String message) {
    }

    /**
     * Image loading failed and custom callback triggered.
     * @param uri Resolved URI of the intended image.
     * @param e Exception that was thrown when the loading was attempted
     */
    public void onImageLoadFailed(Uri uri, Exception e){}
}
