/*
 * Turns a Play Billing response code into a parcelable error that holds the code, a heading and a
 * user-facing message. Codes pass through a BillingResult to toSubscriptionError, which looks up
 * the heading and message in two parallel tables. CREATOR rebuilds the object from the same three
 * fields that writeToParcel writes.
 */
package com.cylara.composables.subscriptions

import android.os.Parcel
import android.os.Parcelable
import com.android.billingclient.api.BillingResult

data class SubscriptionError(
    val code: Int,
    val heading: String,
    val message: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel: the int, then the heading,
     * then the message.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(heading)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubscriptionError> {
            override fun createFromParcel(parcel: Parcel): SubscriptionError {
                // The strings come back non-null because writeToParcel only ever writes the two
                // non-null properties.
                return SubscriptionError(
                    code = parcel.readInt(),
                    heading = parcel.readString()!!,
                    message = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<SubscriptionError?> = arrayOfNulls(size)
        }

        /**
         * Wraps the bare code in a BillingResult so the same mapping applies; for example, from(7)
         * gives "Already Owned".
         */
        fun from(code: Int): SubscriptionError {
            return BillingResult.newBuilder()
                .setResponseCode(code)
                .build()
                .toSubscriptionError()
        }
    }
}

/**
 * Uses only the response code; the result's debug message is not carried over.
 */
fun BillingResult.toSubscriptionError(): SubscriptionError {
    val heading = billingHeadingFor(responseCode)
    val message = billingMessageFor(responseCode)

    return SubscriptionError(
        code = responseCode,
        heading = heading,
        message = message
    )
}

/**
 * Codes not listed, such as 9 or -3, fall to the generic heading, so this table's keys must stay
 * in step with billingMessageFor.
 */
private fun billingHeadingFor(code: Int): String = when (code) {
    0 -> "Success"
    1 -> "Purchase Canceled"
    2 -> "Service Unavailable"
    3 -> "Billing Not Available"
    4 -> "Item Not Available"
    5 -> "Developer Error"
    6 -> "Purchase Error"
    7 -> "Already Owned"
    8 -> "Not Owned"
    12 -> "Network Issue"
    -1 -> "Connection Lost"
    -2 -> "Unsupported Feature"
    else -> "Unknown Billing Error"
}

/**
 * Success gets an empty message, and unknown codes embed the number, so 99 gives "An unexpected
 * error occurred (code: 99)…".
 */
private fun billingMessageFor(code: Int): String = when (code) {
    0 -> ""
    1 -> "You canceled the purchase. If this was a mistake, please try again."
    2 -> "Google Play is temporarily unavailable. Please check your connection or try again later."
    3 -> "Billing isn’t available on this device or account. Please verify your Google Play account settings."
    4 -> "This item isn’t available for purchase right now. Please try again later."
    5 -> "An unexpected error occurred on our side. Please restart the app or contact support if the issue persists."
    6 -> "Something went wrong during the purchase. Please try again. If the problem continues, contact support."
    7 -> "You already own this item. Check your subscriptions or purchases for more details."
    8 -> "You don’t own this item. Please purchase it first to access this feature."
    12 -> "Network error. Please check your internet connection and try again."
    -1 -> "We lost connection to Google Play. Please check your internet connection and try again."
    -2 -> "Sorry, this feature isn’t supported on your device. Please check for updates or try a different device."
    else -> "An unexpected error occurred (code: $code). Please try again or contact support."
}
