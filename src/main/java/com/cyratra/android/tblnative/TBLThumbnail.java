/*
 * Holds a thumbnail URL that is filled from the JSON "url" key and can be passed across Android
 * components as a Parcelable, with url as the only value written to or read from the parcel.
 */
package com.cyratra.android.tblnative;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratra.android.global_components.blison.Expose;
import com.cyratra.android.global_components.blison.SerializedName;

/**
 Thumbnail holder
 */
public class TBLThumbnail implements Parcelable {
    @Expose
    @SerializedName("url")
    private String url;

    /**
     Empty constructor
     */
    public TBLThumbnail() {
    }

    /**
     * Reads exactly one string, matching the single writeString in writeToParcel; both sides must
     * change together if a field is added.
     */
    protected TBLThumbnail(Parcel in) {
        this.url = in.readString();
    }

    /**
     * Package-private, so only code in this package reads the URL; returns null if the JSON had no
     * "url" or the parcel carried a null string.
     */
    String getUrl() {
        return url;
    }

    public static final Creator<TBLThumbnail> CREATOR = new Creator<TBLThumbnail>() {
        @Override
        public TBLThumbnail createFromParcel(Parcel in) {
            return new TBLThumbnail(in);
        }

        @Override
        public TBLThumbnail[] newArray(int size) {
            return new TBLThumbnail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }
}
