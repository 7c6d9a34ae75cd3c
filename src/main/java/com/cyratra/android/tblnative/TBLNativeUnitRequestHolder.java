/*
 * Tracks one native unit's fetch state for the page orchestrator: its request data and listener,
 * the last recommendations and placement requests, a flag for whether the first batch ran, and a
 * map of issued requests by id. The fetch queue hands it a TBLFetchOnQueueResult. The wrapped
 * callback built in createCallbacksForFetchRequest and the timeout runnable both report to that
 * result and then null it, so only the first of success, failure or timeout releases the queue.
 * shouldPerformNextBatchRequest and checkFirstFetchWasExecutedAndSetIt decide and record whether a
 * first or next batch runs.
 */
package com.cyratra.android.tblnative;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLLogger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a Unit for which requests that are relevant to it are being tracked.
 */
public class TBLNativeUnitRequestHolder {

    private final String TAG = TBLNativeUnitRequestHolder.class.getSimpleName();
    private TBLPlacementRequest mPlacementRequest;
    private TBLRecommendationsRequest mRecommendationsRequest;
    private TBLRequestData mTBLRequestData;
    private TBLNativeListener mTBLNativeListener;

    private boolean mFirstFetchExecutedAlready;
    private TBLFetchOnQueueResult mTBLFetchOnQueueResult;
    private TBLRecommendationRequestCallback mTBLRecommendationRequestCallback;
    private TBLRecommendationRequestCallback mOuterTBLRecommendationRequestCallback;
    /**
     * getTimeOutRunnableTask returns this same instance on every call, so it can be posted and
     * later removed by reference. Running it after a result was already delivered does nothing,
     * because the field is null by then.
     */
    private final Runnable mTimeOutRunnableTask = new Runnable() {
        @Override
        public void run() {
            if(mTBLFetchOnQueueResult != null) {
                // timeout
                mTBLFetchOnQueueResult.onResult(2);
                mTBLFetchOnQueueResult = null;
            }
        }
    };
    /**
     * ConcurrentHashMap rejects null keys and values, so adding with a null id or request throws
     * NullPointerException.
     */
    private final ConcurrentHashMap<String, TBLRecommendationsRequest> mRequestsMap;


    /**
     * Instantiates TBLNativeUnitRequestHolder.
     *
     * @param requestData is used to hold request data which contains important parameters for fetching
     * @param listener is used to handle native events
     */
    public TBLNativeUnitRequestHolder(@NonNull TBLRequestData requestData, TBLNativeListener listener) {
        mRequestsMap = new ConcurrentHashMap<>();
        mTBLRequestData = requestData;
        mTBLNativeListener = listener;
        // A new holder always starts as needing a first batch.
        mFirstFetchExecutedAlready = false;
    }

    public void setNativeListener(TBLNativeListener listener) {
        mTBLNativeListener = listener;
    }

    public void setRequestData(TBLRequestData requestData) {
        mTBLRequestData = requestData;
    }

    public void setRecommendationsRequest(TBLRecommendationsRequest recommendationsRequest) {
        mRecommendationsRequest = recommendationsRequest;
    }

    public void setPlacementRequest(TBLPlacementRequest placementRequest) {
        mPlacementRequest = placementRequest;
    }

    public void setFirstFetchExecutedAlready(boolean firstFetchExecutedAlready) {
        mFirstFetchExecutedAlready = firstFetchExecutedAlready;
    }

    public void setTBLFetchOnQueueResult(TBLFetchOnQueueResult tblFetchOnQueueResult) {
        // Arms the queue release. While this is non-null, isFetchOnQueueResultSet reports a
        // pending fetch, and TBLNativeUnit.fetchRecommendations refuses new requests.
        mTBLFetchOnQueueResult = tblFetchOnQueueResult;
    }

    public void addRequestToRequestsMap(String requestId, TBLRecommendationsRequest request) {
        mRequestsMap.put(requestId, request);
    }

    public void removeRequestFromRequestsMap(String requestId) {
        mRequestsMap.remove(requestId);
    }

    public TBLNativeListener getNativeListener() {
        return mTBLNativeListener;
    }

    public TBLRequestData getRequestData() {
        return mTBLRequestData;
    }

    @Nullable
    public TBLRecommendationsRequest getRecommendationsRequest() {
        return mRecommendationsRequest;
    }

    @Nullable
    public TBLPlacementRequest getPlacementRequest() {
        return mPlacementRequest;
    }

    public boolean wasFirstFetchAlreadyExecuted() {
        return mFirstFetchExecutedAlready;
    }

    public boolean isFetchOnQueueResultSet() {
        return mTBLFetchOnQueueResult != null;
    }

    public TBLRecommendationRequestCallback getTBLRecommendationRequestCallback() {
        return mTBLRecommendationRequestCallback;
    }

    public Runnable getTimeOutRunnableTask() {
        return mTimeOutRunnableTask;
    }

    @Nullable
    public TBLRecommendationsRequest getRequestForId(@NonNull String requestId) {
        return mRequestsMap.get(requestId);
    }


    /**
     * Creates TBLRecommendationRequestCallback.
     * The purpose of this is to provide a callback which handles the result of a request
     * but also handles the FetchQueue.
     * The FetchQueue mechanism may wait a certain amount of time for certain units to get an ad result.
     * Whenever a unit receives an ad result, we now release the fetch queue so that the flow continues.
     *
     * @param recommendationRequestCallback outer wrapped callback
     */
    public void createCallbacksForFetchRequest(TBLRecommendationRequestCallback recommendationRequestCallback) {

        // The wrapper is built before the outer callback is stored. This works because the wrapper
        // reads mOuterTBLRecommendationRequestCallback only when a result arrives, not when it is
        // created.
        mTBLRecommendationRequestCallback = new TBLRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBLRecommendationsResponse tblResponse) {
                // The queue is released before the result is forwarded, so it can continue even if
                // the outer callback throws.
                if(mTBLFetchOnQueueResult != null) {
                    // fetch finished
                    mTBLFetchOnQueueResult.onResult(0);
                    mTBLFetchOnQueueResult = null;
                }
                mOuterTBLRecommendationRequestCallback.onRecommendationsFetched(tblResponse);
            }

            @Override
            public void onRecommendationsFailed(Throwable t) {
                if(mTBLFetchOnQueueResult != null) {
                    // fetch failed
                    mTBLFetchOnQueueResult.onResult(1);
                    mTBLFetchOnQueueResult = null;
                }
                mOuterTBLRecommendationRequestCallback.onRecommendationsFailed(t);
            }
        };

        // Replaces any earlier outer callback, and every wrapper reads this field. A result
        // arriving for an older request is therefore delivered to the newest outer callback.
        mOuterTBLRecommendationRequestCallback = recommendationRequestCallback;
    }

    /**
     * @return true if this Unit has request data allowing it to execute Requests
     */
    public boolean isRequestDataValid() {
        return mTBLRequestData != null;
    }

    /**
     * A next batch request is possible only after a first fetch was executed
     * and both the recommendations request and the placement request are set.
     *
     * @return if a next request is valid
     */
    public boolean shouldPerformNextBatchRequest() {
        // Example: after the first batch ran but with no placement request stored, this returns
        // false.
        return wasFirstFetchAlreadyExecuted()
                && mRecommendationsRequest != null
                && mPlacementRequest != null;
    }

    /**
     * Checks if first fetch was executed.
     * If so, logs a warning.
     * After checking, sets the first fetch flag to true.
     */
    public void checkFirstFetchWasExecutedAndSetIt() {
        // Reaching the warning branch means a first batch is issued although one already ran,
        // which is why the message names the two requests that may be missing. In both branches
        // the flag ends up true.
        if (wasFirstFetchAlreadyExecuted()) {
            TBLLogger.w(TAG, String.format("RecommendationsRequest=%s or PlacementRequest=%s are null we are calling first batch again",
                    mRecommendationsRequest, mPlacementRequest));
        } else {
            TBLLogger.d(TAG, String.format("Performing first batch fetch | RecommendationsRequest=%s, PlacementRequest=%s, TBLRequestData=%s",
                    mRecommendationsRequest, mPlacementRequest, mTBLRequestData));
        }
        setFirstFetchExecutedAlready(true);
    }

    /**
     * Clears the native listener.
     */
    public void clearNativeListener() {
        mTBLNativeListener = null;
    }
}
