/*
 * Models a subscription product with its offers, writing its four strings, then an offer count and
 * each offer to a Parcel; CREATOR reads them back in that order.
 */
package com.cylara.subscriptions.models

import android.os.Parcel
import android.os.Parcelable

data class Subscription(
    val id: String,
    val title: String,
    val name: String,
    val description: String?,
    val offerDetails: List<OfferDetails>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(name)
        // description may be null and reads back as null, while the other three strings are
        // asserted non-null on read.
        dest.writeString(description)
        dest.writeInt(offerDetails.size)

        offerDetails.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            Subscription(
                id = readString()!!,
                title = readString()!!,
                name = readString()!!,
                description = readString(),
                offerDetails = (1..readInt()).map {
                    // Reads the counted offers in sequence, each consuming its own fields; a count
                    // of zero yields an empty list.
                    OfferDetails.createFromParcel(this)
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<Subscription?>(size)
    }
}
