/*
 * Carries the outcome of a swap decision for one native item: a status from ITEM_SWAP_STATUS and
 * an optional error code from SWAP_ATTEMPT_ERROR_CODES. Both fields are set only in the
 * constructors, so a result never changes after it is created.
 */
package com.cyratra.android.homepage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TBLSwapResult {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_SWAP_STATUS {
        // Do not swap this TBLNativeItem
        int NOT_FOR_SWAPPING = 0;

        // Swap this TBLNativeItem
        int SHOULD_BE_SWAPPED = 1;

        // This TBLNativeItem has been swapped
        int SWAPPED = 2;

    }

    private final int mSwapStatus;
    /**
     * Null when the one-argument constructor is used; the two-argument constructor may also store
     * null.
     */
    private Integer mErrorCode;

    public TBLSwapResult(@ITEM_SWAP_STATUS int swapStatus) {
        this.mSwapStatus = swapStatus;
    }

    public TBLSwapResult(@ITEM_SWAP_STATUS int swapStatus, Integer errorCode) {
        // Delegates to the one-argument constructor, so the status is assigned in one place before
        // the error code is added.
        this(swapStatus);
        this.mErrorCode = errorCode;
    }

    @ITEM_SWAP_STATUS
    public int getSwapStatus() {
        return mSwapStatus;
    }

    public Integer getErrorCode() {
        return mErrorCode;
    }

    /**
     * The codes are grouped by hundreds: content (1xx), publisher views (2xx), network (3xx),
     * image (4xx), and cache and parsing (5xx).
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SWAP_ATTEMPT_ERROR_CODES {
        // Server did not return any recommendations for feed
        int NO_SERVER_CONTENT = 100;

        // There are no elements for feed in local cache
        int NO_LOCAL_CONTENT = 101;

        // The publisher views are null
        int PUBLISHER_VIEWS_ARE_NULL = 200;

        // Failed to make network call
        int NETWORK_ISSUE = 300;

        // Failed to load bitmap for view
        int IMAGE_URL_ISSUE = 400;

        // Bitmap is too big
        int IMAGE_TOO_BIG = 401;

        // General cache problem while retrieving content for TBLHomePageItem
        int CACHE_EXCEPTION = 500;

        // Content could not be parsed
        int CONTENT_PARSING_FAILURE = 501;
    }

}
