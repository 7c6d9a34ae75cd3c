/*
 * Carries one offer with its pricing phases and optional installment plan, and writes it to a
 * Parcel field by field, handing each nested PricingPhase and InstallmentPlanDetails to its own
 * writer; CREATOR must read in exactly the same order.
 */
package com.cylara.subscriptions.models

import android.os.Parcel
import android.os.Parcelable

data class OfferDetails(
    val id: String?,
    val token: String,
    val basePlanId: String,
    val tags: List<String>,
    val pricingPhases: List<PricingPhase>,
    val installmentPlanDetails: InstallmentPlanDetails? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(token)
            writeString(basePlanId)
            writeStringList(tags)
            // The count tells the reader how many PricingPhase records follow.
            writeInt(pricingPhases.size)

            pricingPhases.forEach { it.writeToParcel(dest, flags) }

            // A 0/1 marker precedes the optional plan so the reader knows whether its two ints
            // follow.
            if (installmentPlanDetails == null) {
                writeInt(0)
            } else {
                writeInt(1)
                installmentPlanDetails.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<OfferDetails> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            // token, basePlanId and tags throw if the parcel held null for them; only id may come
            // back null.
            OfferDetails(
                id = readString(),
                token = readString()!!,
                basePlanId = readString()!!,
                tags = createStringArrayList()!!,
                pricingPhases = (1..readInt()).map {
                    // The range 1..count is empty when count is 0, so no phases are read; for a
                    // count of 2 the reader consumes two phases in turn.
                    PricingPhase.createFromParcel(this)
                },
                installmentPlanDetails = if (readInt() == 0) {
                    null
                } else {
                    InstallmentPlanDetails.createFromParcel(this)
                }
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<OfferDetails?>(size)
    }
}
