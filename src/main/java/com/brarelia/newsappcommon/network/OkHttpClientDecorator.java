package com.brarelia.newsappcommon.network;

import com.squareup.okhttp.OkHttpClient;

/**
 * Hook for altering an OkHttpClient; subclasses override decorate.
 */
public class OkHttpClientDecorator {
    /**
     * The default body leaves the client unchanged, so callers can always invoke decorate whether
     * or not a subclass overrides it.
     */
    public void decorate(OkHttpClient client) {
        // Default is to do nothing.
    }
}
