/*
 * Request callback type for home-page fetches that adds a cancellation notice to the native
 * recommendation callback.
 */
package com.cyratra.android.homepage;

import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;

/**
 * This interface extends the TBLRecommendationRequestCallback by adding an onRequestCanceled
 * callback to report that the request was canceled.
 */
public interface TBLHomePageRecommendationRequestCallback extends TBLRecommendationRequestCallback {
    void onRequestCanceled();
}
