package com.cyratra.android;

/**
 * Notification of a fetch
 */
public interface TBLFetchOnQueueResult {
    /**
     * Notification of a fetch result
     *
     * @param status fetch result status
     */
    void onResult(int status);
}
