/*
 * Callback through which a queued native fetch reports its integer result code.
 */
package com.cyratra.android.tblnative;

interface TBLFetchOnQueueResult {
    void onResult(int resultCode);
}
