/*
 * Holds one distributor account's settings as read-only strings and ints, each defaulting to an
 * empty string or zero. Instances can travel between Android components as a Parcelable, and are
 * also marked Serializable. writeToParcel writes every field in constructor order, and the Parcel
 * constructor reached through CREATOR reads them back in that same order. toString shows only part
 * of the data.
 */
package com.calrara.streamsentrycore.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 *
 * MVPD (Multi Channel Video Programming Distributor) Data Model
 */
@Suppress("unused")
class MVPD(

    val id: String = "",
    val name: String = "",
    val mvpd_url: String = "",
    val userId: String = "",
    val maxRating: String = "",
    val hba_status: String = "",
    val activationpickerImage: String = "",
    val activationpickerImage_2x: String = "",
    val activationloggedInImage: String = "",
    val activationloggedInImage_2x: String = "",
    val apppickerImage: String = "",
    val apppickerImage_2x: String = "",
    val apploggedInImage: String = "",
    val apploggedInImage_2x: String = "",
    val ttl: String = "",
    val tier: Int = 0,
    val advertisingKey: String = "",
    val upStreamUserId: String = "",
    val concurrencyFlow: Int = 0

) : Serializable, Parcelable {

    /**
     * Each read must match writeToParcel position by position: fifteen strings, then tier as an
     * int, two strings, then concurrencyFlow as an int. A null string becomes "". Moving one read
     * or write shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readInt()
    )

    /**
     * Prints eight fields, for example MVPD{id='a',MVPD name='b',...} with each value in single
     * quotes. The image fields, tier, advertisingKey and concurrencyFlow are left out.
     */
    override fun toString(): String {
        return ("MVPD{" +
                "id='" + id + '\'' +
                ",MVPD name='" + name + '\'' +
                ",MVPD Url='" + mvpd_url + '\'' +
                ",AuthN ttl='" + ttl + '\'' +
                ",User ID='" + userId + '\'' +
                ",Upstream User ID='" + upStreamUserId + '\'' +
                ",Max Rating='" + maxRating + '\'' +
                ",Hba Status='" + hba_status + '\'' +
                "} ")
    }

    /**
     * The order here is the wire format that the Parcel constructor expects. tier and
     * concurrencyFlow are the only fields written with writeInt, at positions 16 and 19.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mvpd_url)
        parcel.writeString(userId)
        parcel.writeString(maxRating)
        parcel.writeString(hba_status)
        parcel.writeString(activationpickerImage)
        parcel.writeString(activationpickerImage_2x)
        parcel.writeString(activationloggedInImage)
        parcel.writeString(activationloggedInImage_2x)
        parcel.writeString(apppickerImage)
        parcel.writeString(apppickerImage_2x)
        parcel.writeString(apploggedInImage)
        parcel.writeString(apploggedInImage_2x)
        parcel.writeString(ttl)
        parcel.writeInt(tier)
        parcel.writeString(advertisingKey)
        parcel.writeString(upStreamUserId)
        parcel.writeInt(concurrencyFlow)
    }

    /**
     * Returns 0, meaning no special contents; no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this object through the static field named CREATOR to rebuild MVPD
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MVPD> {
        override fun createFromParcel(parcel: Parcel): MVPD {
            return MVPD(parcel)
        }

        /**
         * Returns a null-filled array of the requested size, for the framework to fill.
         */
        override fun newArray(size: Int): Array<MVPD?> {
            return arrayOfNulls(size)
        }
    }

}
