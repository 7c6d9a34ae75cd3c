package com.cylara.localnews

import android.location.Location

/**
 * A success call may still deliver a null location; failures arrive only through onError.
 */
interface LocationListener {
    /** Gets current location if device's GPS is enabled */
    fun onSuccess(location: Location?)
    /** Labeled exceptions on failure */
    fun onError(exception: LocationException)
}
