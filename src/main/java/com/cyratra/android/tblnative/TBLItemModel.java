/*
 * Holds one recommendation item: display fields bound by their annotated names during
 * deserialization, plus click, tracking and visibility settings applied afterwards through the
 * setters. The whole object can be sent through a Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in exactly the same order, since the Parcel carries no field names.
 * Visibility state, meaning the visible timestamp and whether the item was seen, travels with it.
 * getWasBuiltFromParcelIn tells whether an instance came from a Parcel.
 */
package com.cyratra.android.tblnative;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyratra.android.global_components.blison.Expose;
import com.cyratra.android.global_components.blison.SerializedName;
import com.cyratra.android.utils.TBLLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBLItemModel implements Parcelable {

    private static final String TAG = TBLItemModel.class.getSimpleName();

    @Expose
    @SerializedName("thumbnail")
    private final List<TBLThumbnail> thumbnail;

    @Expose
    @SerializedName("name")
    private final String name;

    @Expose
    @SerializedName("branding")
    private final String branding;

    @Expose
    @SerializedName("description")
    private final String description;

    @Expose
    @SerializedName("id")
    private final String id;

    @Expose
    @SerializedName("url")
    private final String url;

    @Expose
    @SerializedName("type")
    private final String type;

    @Expose
    @SerializedName("origin")
    private final String origin;
    // Key-value pairs of extra item data
    private HashMap<String, String> mExtraDataMap;
    private String mPublisherName;
    private Map<String, List<String>> mTrackingPixelMap;
    private String mApiKey;
    private boolean mOverrideImageLoad;
    private String mOverrideBaseUrl;
    private boolean mUseHttp;
    /**
     * The default of 300 applies only to newly built instances; the Parcel constructor overwrites
     * it with the written value.
     */
    private int mOnClickIgnoreTimeMs = 300;
    private boolean mShouldAllowNonOrganicClickOverride;
    private String mForceClickOnPackage;
    /**
     * Stays 0 until setOnVisibleTimestamp is called or a Parcel supplies a value.
     */
    private long mOnVisibleTimestamp = 0;
    private boolean wasRecommendationItemVisible;
    /**
     * Transient and never written to the Parcel: it is true only on instances made by the Parcel
     * constructor and false otherwise.
     */
    private transient boolean mBuiltFromParcelIn;

    protected TBLItemModel(Parcel in) {
        // createTypedArrayList pairs with writeTypedList in writeToParcel, which also encodes a
        // null list so that it reads back as null.
        thumbnail = in.createTypedArrayList(TBLThumbnail.CREATOR);
        name = in.readString();
        branding = in.readString();
        description = in.readString();
        id = in.readString();
        url = in.readString();
        type = in.readString();
        origin = in.readString();
        mPublisherName = in.readString();
        mApiKey = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, matching the writes.
        mOverrideImageLoad = in.readByte() != 0;
        mOverrideBaseUrl = in.readString();
        mUseHttp = in.readByte() != 0;
        mOnClickIgnoreTimeMs = in.readInt();
        mShouldAllowNonOrganicClickOverride = in.readByte() != 0;
        mForceClickOnPackage = in.readString();

        // The map arrives as a count followed by that many key and string-list pairs, as written
        // by writeToParcel; with a count of 0 the map stays null.
        int trackingPixelMapSize = in.readInt();
        if (trackingPixelMapSize > 0) {
            mTrackingPixelMap = new HashMap<>(trackingPixelMapSize);
            addTrackingPixelParcel(in, trackingPixelMapSize);
        }
        // The extra data map travels inside a Bundle under the extraDataMap key; a null map is
        // stored as null and read back as null.
        mExtraDataMap = (HashMap<String, String>) in.readBundle().getSerializable("extraDataMap");
        this.mOnVisibleTimestamp = in.readLong();
        this.wasRecommendationItemVisible = in.readByte() != 0;

        mBuiltFromParcelIn = true;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<TBLItemModel> CREATOR = new Creator<TBLItemModel>() {
        @Override
        public TBLItemModel createFromParcel(Parcel in) {
            return new TBLItemModel(in);
        }

        @Override
        public TBLItemModel[] newArray(int size) {
            return new TBLItemModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract for TBLItemModel(Parcel). Adding, removing or
        // reordering a field on one side without the other shifts every later read.
        dest.writeTypedList(thumbnail);
        dest.writeString(name);
        dest.writeString(branding);
        dest.writeString(description);
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(origin);
        dest.writeString(mPublisherName);
        dest.writeString(mApiKey);
        dest.writeByte((byte) (mOverrideImageLoad ? 1 : 0));
        dest.writeString(mOverrideBaseUrl);
        dest.writeByte((byte) (mUseHttp ? 1 : 0));
        dest.writeInt(mOnClickIgnoreTimeMs);
        dest.writeByte((byte) (mShouldAllowNonOrganicClickOverride ? 1 : 0));
        dest.writeString(mForceClickOnPackage);
        // A null map and an empty map both write a count of 0, so both read back as null.
        if (mTrackingPixelMap != null) {
            dest.writeInt(mTrackingPixelMap.size());
            for (Map.Entry<String, List<String>> entry : mTrackingPixelMap.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeStringList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
        Bundle b = new Bundle();
        // Wrapping the map in a Bundle lets it be written as one Serializable value under a fixed
        // key.
        b.putSerializable("extraDataMap", (HashMap<String, String>) mExtraDataMap);
        dest.writeBundle(b);
        // written last to match the read order in TBLItemModel(Parcel)
        dest.writeLong(mOnVisibleTimestamp);
        dest.writeByte((byte) (wasRecommendationItemVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return name of publisher
     */
    public String getPublisherName() {
        return mPublisherName;
    }

    public void setPublisherName(String publisherName) {
        this.mPublisherName = publisherName;
    }

    /**
     * @return url of the item
     */
    public String getUrl() {
        return url;
    }

    /**
     * Image url of the first thumbnail
     * @return a Thumbnail url if exists else an empty {@link String}
     */
    public String getImageUrl() {
        // Only the first thumbnail is used; a null or empty list is logged and yields an empty
        // string instead of null.
        if (thumbnail != null && !thumbnail.isEmpty()) {
            return thumbnail.get(0).getUrl();
        } else {
            TBLLogger.e(TAG,"thumbnail is null or empty - returning empty image url");
            return "";
        }
    }

    /**
     * @return Title of the item
     */
    public String getName() {
        return name;
    }

    /**
     * Branding title
     * @return text to display
     */
    public String getBranding() {
        return branding;
    }

    /**
     * The message information
     * @return a body message of the content
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return unique identifier of the item
     */
    public String getId() {
        return id;
    }

    /**
     * Type of the content
     * @return a Type of the content
     */
    public String getType() {
        return type;
    }

    /**
     * Origin of the content
     * @return content source
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * @param apiKey api key of the publisher
     */
    public void setApiKey(String apiKey) {
        this.mApiKey = apiKey;
    }

    /**
     * @return apiKey of the publisher
     */
    public String getApiKey() {
        return mApiKey;
    }

    /**
     * @param overrideImageLoad true will override image loading, else false
     */
    public void setOverrideImageLoad(boolean overrideImageLoad) {
        this.mOverrideImageLoad = overrideImageLoad;
    }

    /**
     * @return whether image loading is overridden
     */
    public boolean getOverrideImageLoad() {
        return mOverrideImageLoad;
    }

    /**
     * @param overrideBaseUrl a String url to point on to fetch data
     */
    public void setOverrideBaseUrl(String overrideBaseUrl) {
        this.mOverrideBaseUrl = overrideBaseUrl;
    }

    /**
     * @return the base url override, if set
     */
    public String getOverrideBaseUrl() {
        return mOverrideBaseUrl;
    }

    void setUseHttp(boolean useHttp) {
        this.mUseHttp = useHttp;
    }

    /**
     * Sets the click ignore time in milliseconds. Default value is 300ms.
     *
     * @param clickIgnoreTimeMs
     */
    void setClickIgnoreTimeMs(int clickIgnoreTimeMs) {
        // No range check is made: any int, including a negative one, is stored as is.
        this.mOnClickIgnoreTimeMs = clickIgnoreTimeMs;
    }

    /**
     * see {@link #setClickIgnoreTimeMs(int)}
     * @return the click ignore time in milliseconds
     */
    int getOnClickIgnoreTimeMs() {
        return mOnClickIgnoreTimeMs;
    }

    /**
     * Setting this value to true will allow non organic click override.
     * @param shouldAllowOverride
     */
    void setShouldAllowNonOrganicClickOverride(boolean shouldAllowOverride) {
        mShouldAllowNonOrganicClickOverride = shouldAllowOverride;
    }

    /**
     * @return {@link #setShouldAllowNonOrganicClickOverride(boolean)}
     * */
    boolean getShouldAllowNonOrganicClickOverride() {
        return mShouldAllowNonOrganicClickOverride;
    }

    void setForceClickOnPackage(String packageName) {
        mForceClickOnPackage = packageName;
    }

    String getForceClickOnPackage() {
        return mForceClickOnPackage;
    }

    void setTrackingPixelMap(Map<String, List<String>> trackingPixelMap) {
        mTrackingPixelMap = trackingPixelMap;
    }

    Map<String, List<String>> getTrackingPixelMap() {
        return mTrackingPixelMap;
    }

    List<String> getClickTrackingPixels() {
        // Looks up the list under the "c" key; returns null when the map is null or has no such
        // key.
        return mTrackingPixelMap != null ? mTrackingPixelMap.get("c") : null;
    }

    void setExtraDataMap(HashMap<String, String> extrasMap) {
        mExtraDataMap = extrasMap;
    }

    HashMap<String, String> getExtraDataMap() {
        return mExtraDataMap;
    }

    String getCustomData() {
        // Returns null both when the extra map is missing and when it lacks the custom data key; a
        // key mapped to null also yields null.
        if (mExtraDataMap != null && mExtraDataMap.containsKey(TBLNativeConstants.CUSTOM_DATA_KEY)) {
            return mExtraDataMap.get(TBLNativeConstants.CUSTOM_DATA_KEY);
        } else {
            return null;
        }
    }

    long getOnVisibleTimestamp() {
        return mOnVisibleTimestamp;
    }

    void setOnVisibleTimestamp(long onVisibleTimestamp) {
        this.mOnVisibleTimestamp = onVisibleTimestamp;
    }

    void setWasRecommendationItemVisible(boolean wasRecommendationItemVisible) {
        this.wasRecommendationItemVisible = wasRecommendationItemVisible;
    }

    boolean getWasRecommendationItemVisible() {
        return wasRecommendationItemVisible;
    }

    boolean getWasBuiltFromParcelIn() {
        return mBuiltFromParcelIn;
    }

    private void addTrackingPixelParcel(Parcel in, int itemsInMap) {
        // Reads the pairs in the order writeToParcel writes them, the key string first and then
        // its string list; the caller must already have created the map.
        for (int i = 0; i < itemsInMap; i++) {
            String eventName = in.readString();
            ArrayList<String> events = in.createStringArrayList();
            mTrackingPixelMap.put(eventName, events);
        }
    }
}
