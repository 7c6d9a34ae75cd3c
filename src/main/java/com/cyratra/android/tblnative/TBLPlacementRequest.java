/*
 * Describes one placement in a recommendations request and turns it into query parameters. Callers
 * give the name and rec count to the constructor and refine the rest with chained setters.
 * setRequestData overlays values from TBLRequestData only where they differ from the default or
 * were explicitly set. An id must be set through setId before generatePlacementQueryParameters,
 * which keys every parameter by that id. The batch counter travels through the Parcel, so later
 * batches keep counting.
 */
package com.cyratra.android.tblnative;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TBLPlacementRequest implements Parcelable {
    /**
     * setRequestData treats request data whose rec count equals this value as unset.
     */
    public static final int DEFAULT_REC_COUNT = 1;
    private String mName;
    /**
     * 0 means unset, and generatePlacementQueryParameters throws while it stays 0.
     */
    private int mId = 0;
    private int mRecCount;
    private String mTargetType;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private boolean mIsVisible;
    private boolean mIsAvailable;
    /**
     * Counts the batches already requested for this placement. At 0 the plain name is sent;
     * TBLPlacement.getBatchId subtracts one from it.
     */
    private int mBatchCounter = 0;

    /**
     * Defaults are applied first, so target type "mix", not visible and available hold until
     * changed.
     */
    public TBLPlacementRequest(String placementName, int recCount) {
        initDefaultValues();
        setRecCount(recCount);
        setName(placementName);
    }

    public TBLPlacementRequest setName(String placementName) {
        mName = placementName;
        return this;
    }

    public TBLPlacementRequest setRecCount(int recCount) {
        mRecCount = recCount;
        return this;
    }

    public int getRecCount (){
        return mRecCount;
    }

    public TBLPlacementRequest setTargetType(String targetType) {
        mTargetType = targetType;
        return this;
    }

    public TBLPlacementRequest setThumbnailSize(int width, int height) {
        mThumbnailWidth = width;
        mThumbnailHeight = height;
        return this;
    }

    public TBLPlacementRequest setAvailable(boolean isAvailable) {
        mIsAvailable = isAvailable;
        return this;
    }

    TBLPlacementRequest setVisible(boolean isVisible) {
        mIsVisible = isVisible;
        return this;
    }

    TBLPlacementRequest setId(int id) {
        mId = id;
        return this;
    }

    String getName() {
        return mName;
    }

    int getId() {
        return mId;
    }

    int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    boolean getAvailable(){
        return mIsAvailable;
    }

    TBLPlacementRequest incrementBatchCounter() {
        mBatchCounter++;
        return this;
    }

    int getBatchCounter() {
        return mBatchCounter;
    }

    /**
     * Every key is prefixed with "placement" plus the id. For example, id 2, name "top" and
     * counter 0 give "placement2.name" = "top"; after one incrementBatchCounter the value is "top
     * 1".
     */
    Map<String, String> generatePlacementQueryParameters() {
        if (mId == 0) {
            throw new IllegalArgumentException("Placement id is not set");
        }
        Map<String, String> parameters = new HashMap<>();
        if (mBatchCounter == 0) {
            parameters.put("placement" + mId + ".name", mName);
        } else {
            parameters.put("placement" + mId + ".name", mName + " " + mBatchCounter);
        }

        parameters.put("placement" + mId + ".rec-count", String.valueOf(mRecCount));
        parameters.put("placement" + mId + ".organic-type", mTargetType);
        // Thumbnail size is sent only when both sides are non-zero, so width 300 with height 0
        // sends neither value.
        if (mThumbnailWidth != 0 && mThumbnailHeight != 0) {
            parameters.put("placement" + mId + ".thumbnail.width", String.valueOf(mThumbnailWidth));
            parameters.put("placement" + mId + ".thumbnail.height", String.valueOf(mThumbnailHeight));
        }
        parameters.put("placement" + mId + ".visible", String.valueOf(mIsVisible));
        parameters.put("placement" + mId + ".available", String.valueOf(mIsAvailable));
        return parameters;
    }

    private void initDefaultValues() {
        setTargetType("mix");
        setVisible(false);
        setAvailable(true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mBatchCounter);
        dest.writeString(mName);
        dest.writeInt(mRecCount);
        dest.writeString(mTargetType);
        dest.writeInt(mThumbnailWidth);
        dest.writeInt(mThumbnailHeight);
        dest.writeByte((byte) (mIsVisible ? 1 : 0));
        dest.writeByte((byte) (mIsAvailable ? 1 : 0));
    }


    public static final Creator<TBLPlacementRequest> CREATOR = new Creator<TBLPlacementRequest>() {
        @Override
        public TBLPlacementRequest createFromParcel(Parcel in) {
            return new TBLPlacementRequest(in);
        }

        @Override
        public TBLPlacementRequest[] newArray(int size) {
            return new TBLPlacementRequest[size];
        }
    };

    /**
     * Reads in writeToParcel's order. initDefaultValues is not called because every field comes
     * from the parcel.
     */
    protected TBLPlacementRequest(Parcel in) {
        mId = in.readInt();
        mBatchCounter = in.readInt();
        mName = in.readString();
        mRecCount = in.readInt();
        mTargetType = in.readString();
        mThumbnailWidth = in.readInt();
        mThumbnailHeight = in.readInt();
        mIsVisible = in.readByte() != 0;
        mIsAvailable = in.readByte() != 0;
    }

    /**
     * Because 1 equals DEFAULT_REC_COUNT, request data with rec count 1 leaves the current count
     * unchanged, even if that count is 5.
     */
    void setRequestData(TBLRequestData requestData) {
        //If they defined differently use request data. In other words give priority to request data
        if (requestData.getRecCount() != TBLPlacementRequest.DEFAULT_REC_COUNT) { //If rec count is different than the default one, we change it
            setRecCount(requestData.getRecCount());
        }
        if (!TextUtils.isEmpty(requestData.getTargetType())) { //If tt is set
            setTargetType(requestData.getTargetType());
        }
        // Both values must be non-negative to apply. A pair of zeros is accepted here but then
        // left out by generatePlacementQueryParameters.
        if (requestData.getThumbnailWidth() >= 0 && requestData.getThumbnailHeight() >= 0) { //Only if both specified we change both
            setThumbnailSize(requestData.getThumbnailWidth(), requestData.getThumbnailHeight());
        }
        // Availability is copied only when isWasSetIsAvailable reports it was set; otherwise the
        // default of true stays.
        if (requestData.isWasSetIsAvailable()) { //If isAvailable was set
            setAvailable(requestData.isAvailable());
        }
    }
}
