/*
 * Receives the outcome of a recommendations request: the response when fetching succeeds, or the
 * Throwable when it fails.
 */
package com.cyratra.android.tblnative;

public interface TBLRecommendationRequestCallback {
    void onRecommendationsFetched(TBLRecommendationsResponse recommendationsResponse);
    void onRecommendationsFailed(Throwable t);
}
