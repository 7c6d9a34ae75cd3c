/*
 * Describes one pricing step of an offer: display price, amount as a double and in micros,
 * currency, cycle count, billing period and recurrence mode, serialized to a Parcel in a fixed
 * order.
 */
package com.cylara.subscriptions.models

import android.os.Parcel
import android.os.Parcelable

data class PricingPhase(
    val price: String,
    val priceAmount: Double,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val billingCycleCount: Int,
    val billingPeriod: String,
    val recurrenceMode: Int,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The sequence string, double, long, string, int, string, int must match createFromParcel
     * exactly, because OfferDetails writes several phases back to back in one parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(price)
            writeDouble(priceAmount)
            writeLong(priceAmountMicros)
            writeString(priceCurrencyCode)
            writeInt(billingCycleCount)
            writeString(billingPeriod)
            writeInt(recurrenceMode)
        }
    }

    companion object CREATOR : Parcelable.Creator<PricingPhase> {
        /**
         * String fields use !!, so a parcel holding null for price, currency or period throws
         * instead of building a phase.
         */
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            PricingPhase(
                price = readString()!!,
                priceAmount = readDouble(),
                priceAmountMicros = readLong(),
                priceCurrencyCode = readString()!!,
                billingCycleCount = readInt(),
                billingPeriod = readString()!!,
                recurrenceMode = readInt(),
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<PricingPhase?>(size)
    }
}
