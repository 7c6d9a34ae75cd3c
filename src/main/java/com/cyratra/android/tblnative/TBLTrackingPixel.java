/*
 * Pairs a tracking event name with the URL to call for it, filled from the JSON "event" and "url"
 * keys. Value equality lets two pixels with the same event and URL compare equal, and it can be
 * parcelled.
 */
package com.cyratra.android.tblnative;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyratra.android.global_components.blison.Expose;
import com.cyratra.android.global_components.blison.SerializedName;

class TBLTrackingPixel implements Parcelable {
    @Expose
    @SerializedName("event")
    String event;
    @Expose
    @SerializedName("url")
    String url;

    public TBLTrackingPixel(String event, String url) {
        this.event = event;
        this.url = url;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Compares both fields null-safely, so two pixels with null event and the same url are equal;
     * a subclass instance is never equal because getClass must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TBLTrackingPixel that = (TBLTrackingPixel) o;

        if (event != null ? !event.equals(that.event) : that.event != null) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    /**
     * Uses 0 for a null field, so a pixel with both fields null hashes to 0, consistent with
     * equals treating nulls as equal.
     */
    @Override
    public int hashCode() {
        int result = event != null ? event.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes event before url; the Parcel constructor reads them back in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.event);
        dest.writeString(this.url);
    }

    protected TBLTrackingPixel(Parcel in) {
        this.event = in.readString();
        this.url = in.readString();
    }

    public static final Creator<TBLTrackingPixel> CREATOR = new Creator<TBLTrackingPixel>() {
        @Override
        public TBLTrackingPixel createFromParcel(Parcel in) {
            return new TBLTrackingPixel(in);
        }

        @Override
        public TBLTrackingPixel[] newArray(int size) {
            return new TBLTrackingPixel[size];
        }
    };
}
