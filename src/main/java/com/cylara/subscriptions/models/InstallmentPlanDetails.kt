/*
 * Holds two installment-plan payment counts and writes them to a Parcel as two ints, which CREATOR
 * reads back in the same order.
 */
package com.cylara.subscriptions.models

import android.os.Parcel
import android.os.Parcelable

data class InstallmentPlanDetails(
    val commitmentPaymentsCount: Int,
    val subsequentCommitmentPaymentsCount: Int,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(commitmentPaymentsCount)
        dest.writeInt(subsequentCommitmentPaymentsCount)
    }

    companion object CREATOR : Parcelable.Creator<InstallmentPlanDetails> {
        /**
         * Reads commitmentPaymentsCount first, then subsequentCommitmentPaymentsCount, mirroring
         * writeToParcel; swapping either side would silently exchange the two values.
         */
        override fun createFromParcel(parcel: Parcel) =
            InstallmentPlanDetails(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<InstallmentPlanDetails?>(size)
    }
}
