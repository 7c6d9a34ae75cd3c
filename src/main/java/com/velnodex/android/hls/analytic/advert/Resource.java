package com.velnodex.android.hls.analytic.advert;

import com.velnodex.util.event.EventListener;

/**
 * The parent Resource class from which all other resource classes inherit.
 */
public abstract class Resource {

    /** The types of resource that can be referenced by creatives. */
    public enum ResourceType {
        /**
         * These values are used as keys in creative resource maps.
         */
        STATIC, HTML, IFRAME
    }

    /**
     * When this is false, fetchResource does nothing and never calls its listener.
     */
    final boolean mPrefetch;

    Resource(boolean prefetch) {
        mPrefetch = prefetch;
    }

    /**
     * Get the fetched resource data.
     *
     * @return The resource data, or null.
     */
    public abstract byte[] getByteData();

    /**
     * Get the resource url.
     *
     * @return The resource URL.
     */
    public abstract String getUrl();

    /**
     * Fetch the resource data.
     *
     * @param listener The listener to be fired when operation complete.
     */
    public abstract void fetchResource(EventListener listener);
}
