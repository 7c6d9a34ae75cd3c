/*
 * Mutable holder of optional request settings, with chained setters that return this.
 * TBLRecommendationsRequest.setRequestData reads the referrer, unified id, source id and view id,
 * and copies only the non-empty ones. Int fields default to 0 and strings to null when never set.
 */
package com.cyratra.android.tblnative;

/**
 * Holds request details that may be applied to a {@link TBLRecommendationsRequest}
 * and its placement requests.
 * Empty fields are not added into the request.
 * */
public class TBLRequestData {


    //region Variable
    private boolean mIsAvailable;

    private int mRecCount;

    private String mTargetType;

    private int mThumbnailHeight, mThumbnailWidth;

    //This will represent HP url that will be sent as query param
    private String mUserReferrer;

    //String that will be sent as partner unified.id of the user
    private String mUserUnifiedId;

    private String mSourceId;

    private String mViewId;

    /**
     * Tells an explicit setAvailable(false) apart from the default false of mIsAvailable; only
     * setAvailable or setWasSetIsAvailable change it.
     */
    private boolean mWasSetIsAvailable;

    private boolean mShouldExecuteFirstBatchOnly;
    //endregion

    /**
     * Constructor.
     */
    public TBLRequestData() {
        // Both flags already default to false; these assignments only make the starting state
        // explicit.
        mWasSetIsAvailable = false;
        mShouldExecuteFirstBatchOnly = false;
    }

    /**
     * Does it was set isAvailable.
     * @return  the setters flag
     */
    public boolean isWasSetIsAvailable() {
        return mWasSetIsAvailable;
    }

    /**
     * Set whether isAvailable was set.
     * @param wasSetFlag new flag
     * @return this
     */
    public TBLRequestData setWasSetIsAvailable(boolean wasSetFlag) {
        mWasSetIsAvailable = wasSetFlag;
        return this;
    }

    /**
     * Is the recommendation are available.
     * @return the current is available flag
     */
    public boolean isAvailable() {
        return mIsAvailable;
    }

    /**
     * Sets the current is available flag.
     * @param available new flag
     * @return this
     */
    public TBLRequestData setAvailable(boolean available) {
        // Marks the flag as set before storing the value, so isWasSetIsAvailable returns true
        // after any call, even setAvailable(false).
        setWasSetIsAvailable(true);
        mIsAvailable = available;
        return this;
    }

    public int getRecCount() {
        return mRecCount;
    }

    public TBLRequestData setRecCount(int recCount) {
        mRecCount = recCount;
        return this;
    }

    public String getTargetType() {
        return mTargetType;
    }

    public TBLRequestData setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    /**
     * Width comes first here, unlike the field declaration order; both values are stored as given,
     * with no range check.
     */
    public TBLRequestData setThumbnailSize(int mAutoSetThumbnailWidth, int mAutoSetThumbnailHeight) {
        mThumbnailWidth = mAutoSetThumbnailWidth;
        mThumbnailHeight = mAutoSetThumbnailHeight;
        return this;
    }

    public String getUserReferrer() {
        return mUserReferrer;
    }

    public TBLRequestData setUserReferrer(String userReferrer) {
        mUserReferrer = userReferrer;
        return this;
    }

    public String getUserUnifiedId() {
        return mUserUnifiedId;
    }

    public TBLRequestData setUserUnifiedId(String userUnifiedId) {
        mUserUnifiedId = userUnifiedId;
        return this;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public TBLRequestData setSourceId(String sourceId) {
        mSourceId = sourceId;
        return this;
    }

    public String getViewId() {
        return mViewId;
    }

    public TBLRequestData setViewId(String viewId) {
        mViewId = viewId;
        return this;
    }

    public boolean isShouldExecuteFirstBatchOnly() {
        return mShouldExecuteFirstBatchOnly;
    }

    /**
     * One-way switch: no setter turns it back off.
     */
    public TBLRequestData setShouldExecuteFirstBatchOnly() {
        mShouldExecuteFirstBatchOnly = true;
        return this;
    }
}
