/*
 * Represents one recommendation unit on the home page and drives its fetch lifecycle through the
 * state in mFetchingStatus: INIT, PENDING_REQUEST, COMPLETED or FAILURE. The no-argument
 * fetchContent clears this unit's cached items, resets the state and asks the data provider to
 * download data for the unit. The two-argument fetchContent sends the request through the attached
 * TBLNativeUnit and retries failures up to the provider's limit. Positions from the host list
 * become unit-relative by subtracting the start index, both for item lookup and for swap
 * decisions. The native unit must be attached before a listener or a request can take effect.
 */
package com.cyratra.android.homepage;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLNativeUnit;
import com.cyratra.android.tblnative.TBLPlacement;
import com.cyratra.android.tblnative.TBLRecommendationRequestCallback;
import com.cyratra.android.tblnative.TBLRecommendationsResponse;
import com.cyratra.android.tblnative.TBLRequestData;
import com.cyratra.android.utils.TBLLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("WeakerAccess")
public class TBLHomePageUnit {
    /**
     * Source-retained int constants for mFetchingStatus; getFetchStateAsString maps them to names
     * for logging.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FETCHING_STATE {
        int INIT = 0;
        int PENDING_REQUEST = 1;
        int COMPLETED = 2;
        int FAILURE = 3;
    }

    private static final String TAG = TBLHomePageUnit.class.getSimpleName();
    private final String mUnitName;
    private final String mViewId;
    private final int mReqCount;
    private final TBLPublisherInfo mTBLPublisherInfo;
    /**
     * Written from the caller's thread and from the request callbacks. It starts at INIT and goes
     * back to INIT in resetUnitToDefault and before each retry.
     */
    private final AtomicInteger mFetchingStatus;
    /**
     * Counts failed fetches since the last reset. It is read with getAndAdd, so the limit check
     * compares the count from before this failure.
     */
    private final AtomicInteger mNumberOfRetryAttempts = new AtomicInteger(0);
    /**
     * Window during which a PENDING_REQUEST fetch blocks a new no-argument fetchContent call; once
     * 40 seconds have passed, a pending request no longer blocks.
     */
    private final long MAX_INTERVAL_BETWEEN_FETCH_CONTENT_IN_MILLISECONDS = 40000;
    private long mLastFetchContentTimestamp;
    /**
     * Null until the host sets it; while null, getHomePageItem reports an error to the listener
     * and returns null.
     */
    private Integer mStartPositionIndex = null;
    private TBLHomePageDataProvider mTBLHomePageDataProvider;
    private TBLNativeUnit mTBLNativeUnit;
    private TBLNativeListener mTBLNativeListener;
    private TBLHomePageListener mTBLHomePageListener;
    private final HomePageEventsHelper mHomePageEventsHelper;
    private TBLRequestData mTBLRequestData;
    /**
     * Lets sendDuplicationEvent send at most one duplication event per fetched response; it is
     * reset when recommendations arrive.
     */
    private boolean mDuplicationWasSend;
    private String mLastRequestId;
    private String mTargetType;
    private String mUnifiedId;

    public TBLHomePageUnit(
            @NonNull TBLHomePageDataProvider dataProvider,
            @NonNull TBLPublisherInfo publisherInfo,
            @NonNull HomePageEventsHelper homePageEventsHelper,
            @NonNull String unitName,
            int reqCount,
            @NonNull String viewId
    ) {
        mTBLHomePageDataProvider = dataProvider;
        mTBLPublisherInfo = publisherInfo;
        mUnitName = unitName;
        mReqCount = reqCount;
        mViewId = viewId;
        mFetchingStatus = new AtomicInteger(FETCHING_STATE.INIT);
        mHomePageEventsHelper = homePageEventsHelper;
    }

    public void setTBLNativeUnit(@Nullable TBLNativeUnit tblNativeUnit) {
        mTBLNativeUnit = tblNativeUnit;
    }

    public void setStartPositionIndex(@Nullable Integer startPositionIndex) {
        mStartPositionIndex = startPositionIndex;
    }

    Integer getStartPositionIndex() {
        return mStartPositionIndex;
    }

    public TBLNativeUnit getTBLNativeUnit() {
        return mTBLNativeUnit;
    }

    @NonNull
    public String getPublisherName() {
        return mTBLPublisherInfo.getPublisherName();
    }

    @Nullable
    public TBLHomePageItem getHomePageItem(int absolutePosition) {
        if (mStartPositionIndex == null) {
            TBLLogger.d(TAG, "Can't retrieve HomePageItem because start position isn't set yet");
            if (mTBLHomePageListener != null) {
                mTBLHomePageListener.onHomePageError("SWAP_FAILED_DUE_TO_MISSING_START_POSITION_ON_UNIT", mUnitName);
            }

            return null;
        }

        TBLLogger.d(TAG, String.format("getHomePageItem unit \"%s\" absolutePosition is %s", mUnitName, absolutePosition));

        // absolutePosition = unitStartIndex + recommendationPosition
        final int relativePosition = absolutePosition - mStartPositionIndex;
        // With a start index of 5 and absolutePosition 7, the provider is asked for relative
        // position 2 of this unit.
        @Nullable final TBLHomePageItem tblHomePageItem = mTBLHomePageDataProvider.getHomePageItem(relativePosition, this);

        if (tblHomePageItem != null) {
            // Listeners are attached on every lookup, so a returned item always carries the
            // listeners the unit holds at that moment.
            tblHomePageItem.setNativeListener(mTBLNativeListener);
            tblHomePageItem.setHomePageListener(mTBLHomePageListener);
        } else {
            TBLLogger.d(TAG, "Unable to set listener, tblHomePageItem is null");
        }

        return tblHomePageItem;
    }

    public void fetchContent() {
        if (isAlreadyFetching()) {
            return;
        }
        // Old items are cleared before the state reset and the download, so stale recommendations
        // are not served while the new request runs.
        clearingTBLHomePageItemsOfThisUnitOnTBLHomePageDataProvider();
        resetUnitToDefault();
        mTBLHomePageDataProvider.downloadDataForUnit(this);
    }

    private boolean isAlreadyFetching() {
        final long timeInMilleseconds = System.currentTimeMillis();
        TBLLogger.d(TAG, String.format("trying fetchContent of unit \"%s\" execute time %s", mUnitName, timeInMilleseconds));
        // Example: a request pending since t=0 blocks a call at t=30000, but not one at t=45000,
        // since 45000 - 0 > 40000. Any state other than PENDING_REQUEST never blocks.
        if (mFetchingStatus.get() == FETCHING_STATE.PENDING_REQUEST && !didPassEnoughTimeFromLastFetchContent(timeInMilleseconds)) {
            TBLLogger.d(TAG, String.format("fetchContent of unit \"%s\" already in fetching mode", mUnitName));
            return true;
        } else {
            // The timestamp is updated only when the fetch goes ahead, so repeated blocked calls
            // do not extend the window.
            mLastFetchContentTimestamp = timeInMilleseconds;
            TBLLogger.d(TAG, String.format("fetchContent of unit \"%s\" execute time %s", mUnitName, timeInMilleseconds));
            return false;
        }
    }

    private void resetUnitToDefault() {
        mNumberOfRetryAttempts.set(0);
        // Dropping the request data makes the next two-argument fetchContent build fresh data with
        // the current target type and unified id.
        mTBLRequestData = null;
        mFetchingStatus.set(FETCHING_STATE.INIT);
    }

    private void clearingTBLHomePageItemsOfThisUnitOnTBLHomePageDataProvider() {
        final ArrayList<TBLHomePageItem> itemsForClear = mTBLHomePageDataProvider.getAllHomePageItemsForPageUnit(this);
        if (!itemsForClear.isEmpty()) {
            for (TBLHomePageItem homePageItem : itemsForClear) {
                homePageItem.clear();
            }
            mTBLHomePageDataProvider.clearHomePageItemsForUnitFromCache(mUnitName, itemsForClear);
        }
    }

    private boolean didPassEnoughTimeFromLastFetchContent(long timeInMilleseconds) {
        // The comparison is strictly greater, so a call exactly 40000 ms after the last fetch
        // still counts as too soon.
        return (timeInMilleseconds - mLastFetchContentTimestamp  > MAX_INTERVAL_BETWEEN_FETCH_CONTENT_IN_MILLISECONDS);
    }

    @NonNull
    public String getUnitName() {
        return mUnitName;
    }

    @NonNull
    public String getViewId() {
        return mViewId;
    }

    public void setTBLNativeListener(@NonNull final TBLNativeListener tblNativeListener) {
        // A listener passed before setTBLNativeUnit is dropped rather than stored, so the native
        // unit must be attached first.
        if (mTBLNativeUnit != null) {
            mTBLNativeListener = tblNativeListener;
            mTBLNativeUnit.setTBLNativeListener(mTBLNativeListener);
        }
    }

    public void setTBLHomePageListener(@Nullable final TBLHomePageListener tblHomePageListener) {
        mTBLHomePageListener = tblHomePageListener;
    }

    public void fetchContent(final boolean shouldFetchContentFromCache,
                      @NonNull final TBLHomePageRecommendationRequestCallback tblRecommendationRequestCallback) {
        TBLLogger.d(TAG, String.format("Fetching recommendation for unitName \"%s\" with recCount of %s", mUnitName, mReqCount));
        // Only INIT may start a request. Any other state, or a request count of 0 or less, ends
        // with onRequestCanceled.
        if (mReqCount > 0 && mFetchingStatus.get() == FETCHING_STATE.INIT) {
            // Set before the asynchronous call, so a concurrent or re-entrant call sees
            // PENDING_REQUEST and is cancelled.
            mFetchingStatus.set(FETCHING_STATE.PENDING_REQUEST);
            // Request data is built once per reset and reused across retries, so every retry sends
            // the same parameters.
            if (mTBLRequestData == null) {
                // The available flag is the inverse of shouldFetchContentFromCache.
                mTBLRequestData = new TBLRequestData()
                        .setAvailable(!shouldFetchContentFromCache)
                        .setRecCount(mReqCount)
                        .setViewId(mViewId)
                        .setShouldExecuteFirstBatchOnly();
                if (!TextUtils.isEmpty(mTargetType)) {
                    mTBLRequestData.setTargetType(mTargetType);
                }
                if (!TextUtils.isEmpty(mUnifiedId)) {
                    mTBLRequestData.setUserUnifiedId(mUnifiedId);
                }
            }

            // With no native unit attached, the state stays PENDING_REQUEST. No further request
            // starts until a no-argument fetchContent gets past the 40-second window.
            if (mTBLNativeUnit != null) {
                mTBLNativeUnit.setRequestData(mTBLRequestData);
                mTBLNativeUnit.fetchRecommendations(new TBLRecommendationRequestCallback() {
                    @Override
                    public void onRecommendationsFetched(@NonNull TBLRecommendationsResponse tblRecommendationsResponse) {
                        mDuplicationWasSend = false;
                        // COMPLETED is set before the response is forwarded, so
                        // shouldPositionBeSwapped called from the caller's callback already checks
                        // the real items.
                        mFetchingStatus.set(FETCHING_STATE.COMPLETED);
                        if (mTBLNativeUnit != null) {
                            // The request id is stored before the events helper runs, because that
                            // call reads mLastRequestId.
                            final String requestId = extractRequestIdFromResponse(tblRecommendationsResponse, mTBLNativeUnit.getPlacementName());
                            setRequestId(requestId);
                        }
                        tblRecommendationRequestCallback.onRecommendationsFetched(tblRecommendationsResponse);
                        if (mTBLNativeUnit != null) {
                            mHomePageEventsHelper.sendEventWhenLessRecommendationsAreReceived(
                                    tblRecommendationsResponse,
                                    mTBLPublisherInfo,
                                    mTBLNativeUnit.getPlacementName(),
                                    mLastRequestId,
                                    mViewId,
                                    mReqCount);
                        }
                    }

                    @Override
                    public void onRecommendationsFailed(Throwable throwable) {
                        // The caller hears about every failure, including those that are followed
                        // by a retry.
                        tblRecommendationRequestCallback.onRecommendationsFailed(throwable);

                        // Example with a maximum of 2: the first and second failures read counts 0
                        // and 1 and retry, and the third reads 2 and moves to FAILURE. The request
                        // is therefore tried three times in all.
                        if ((mTBLHomePageDataProvider == null) ||
                                mNumberOfRetryAttempts.getAndAdd(1) >= mTBLHomePageDataProvider.getMaxFetchingRetryAttempts()) {
                            mFetchingStatus.set(FETCHING_STATE.FAILURE);
                            if (mTBLHomePageDataProvider != null) {
                                mTBLHomePageDataProvider.notifyFailedToRetrieveNewData(mUnitName);
                            }
                            if (null != mTBLHomePageListener) {
                                mTBLHomePageListener.onHomePageError("FAILED_TO_RETRIEVE_RECOMMENDATION", mUnitName);
                            }
                        } else {
                            // The state must return to INIT, because the two-argument fetchContent
                            // only starts a request from INIT.
                            mFetchingStatus.set(FETCHING_STATE.INIT);
                            TBLLogger.d(TAG, String.format("Retry fetch recommendation, attempt number #%s,for unitName %s", mNumberOfRetryAttempts, mUnitName));
                            fetchContent(shouldFetchContentFromCache, tblRecommendationRequestCallback);
                        }
                    }
                });
            } else {
                TBLLogger.d(TAG, String.format("Tried to fetchContent but TBLHomePageUnit doesn't have TBLNativeUnit. Unit name = %s", mUnitName));
            }
        } else {
            TBLLogger.d(TAG, String.format("Fetching recommendation for unitName %s canceled because request count is %s or the state %s is not supporting of fetching", mUnitName, mReqCount, getFetchStateAsString(mFetchingStatus.get())));
            if (tblRecommendationRequestCallback != null) {
                tblRecommendationRequestCallback.onRequestCanceled();
            }
        }
    }

    public void setTargetType(@NonNull String targetType) {
        mTargetType = targetType;
    }

    public void setUnifiedId(@NonNull String unifiedId) {
        this.mUnifiedId = unifiedId;
    }

    /**
     * Releases the native unit, the listeners and this unit's cached items. The provider reference
     * is dropped last, because item lookup and cache removal both go through it.
     */
    void clear() {
        if (mTBLNativeUnit != null) {
            mTBLNativeUnit.clear();
            mTBLNativeUnit = null;
        }
        mTBLHomePageListener = null;

        final ArrayList<TBLHomePageItem> myHomePageItems = mTBLHomePageDataProvider.getAllHomePageItemsForPageUnit(this);
        for (final TBLHomePageItem item : myHomePageItems) {
            item.clear();
        }

        mTBLHomePageDataProvider.clearHomePageItemsForUnitFromCache(mUnitName, myHomePageItems);
        mTBLHomePageDataProvider = null;
        mTBLNativeListener = null;
    }

    public boolean shouldPositionBeSwapped(@NonNull TBLHomePageConfig tblHomePageConfig, int absolutePosition) {
        // absolutePosition = unitStartIndex + recommendationPosition
        final int relativePosition = absolutePosition - mStartPositionIndex;

        // The start index must already be set here. The config decides first, and only the
        // positions it accepts reach the state check below.
        if (!tblHomePageConfig.shouldWeSwapPosition(mUnitName, relativePosition)) {
            return false;
        }

        // Before and during a fetch, positions are reported as swappable in advance. After
        // completion, only positions whose item holds a recommendation are swappable, and after
        // failure none are.
        switch (mFetchingStatus.get()) {
            case FETCHING_STATE.PENDING_REQUEST:
            case FETCHING_STATE.INIT:
                return true;
            case FETCHING_STATE.COMPLETED: {
                final TBLHomePageItem item = mTBLHomePageDataProvider.getHomePageItem(relativePosition, this);
                return (item != null && item.isRecommendationSet());
            }
            case FETCHING_STATE.FAILURE:
            default:
                return false;
        }
    }

    public void sendDuplicationEvent(@NonNull String sessionId) {
        if (!mDuplicationWasSend) {
            mDuplicationWasSend = true;
            // Uses the request id of the latest response, which is null before any response
            // arrives.
            mHomePageEventsHelper.sendDuplicationEvent(sessionId, mLastRequestId, mViewId);
        }
    }

    @NonNull
    private String getFetchStateAsString(int fetchingState) {
        switch (fetchingState) {
            case FETCHING_STATE.INIT:
                return "INIT";
            case FETCHING_STATE.PENDING_REQUEST:
                return "PENDING_REQUEST";
            case FETCHING_STATE.FAILURE:
                return "FAILURE";
            case FETCHING_STATE.COMPLETED:
                return "COMPLETED";
            default:
                return "UNKNOWN";
        }
    }

    private String extractRequestIdFromResponse(@NonNull TBLRecommendationsResponse tblRecommendationsResponse, @NonNull String placementName) {
        final TBLPlacement tblPlacement = tblRecommendationsResponse.getPlacementsMap().get(placementName);
        // Returns an empty string when the response has no placement under this unit's placement
        // name.
        return (tblPlacement == null) ? "" : tblPlacement.getRequestId();
    }

    private void setRequestId(@NonNull String requestId) {
        mLastRequestId = requestId;
    }

    protected String getRequestId() {
        return mLastRequestId;
    }

}
