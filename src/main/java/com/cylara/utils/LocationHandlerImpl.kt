/*
 * Connects LocalNewsManager's listener callbacks to LocationHandler's plain success and error
 * lambdas. On success, the submitted zip code is saved and the selection is tracked; the returned
 * Location is not used. Failures become one of two user messages, depending on the exception type.
 */
package com.cylara.utils

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.MParticleKey
import com.cylara.localnews.GeocoderException
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocationException
import com.cylara.localnews.LocationListener

/**
 * Saves a found zip code as the onboarding location step does: in UserConfigs and in the
 * manager with source USER. Callbacks run on the main thread.
 */
class LocationHandlerImpl(
    private val localNewsManager: LocalNewsManager,
    private val eventTracker: AnalyticsEventTracker,
    private val context: Context
) : LocationHandler {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun submitZipCode(zipCode: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        localNewsManager.requestLocationByZipcode(zipCode, object : LocationListener {
            override fun onSuccess(location: Location?) {
                mainHandler.post {
                    // Both stores and the tracking event are done before onSuccess runs, so the
                    // caller's next step already sees the saved zip code.
                    UserConfigs.updateUserZipCode(zipCode)
                    localNewsManager.updateZipCode(zipCode, LocalNewsManager.ZipCodeSource.USER)
                    eventTracker.trackSelectZipCode(MParticleKey.ONBOARDING.value)
                    onSuccess()
                }
            }

            override fun onError(exception: LocationException) {
                // The string is resolved before the post, so only the finished message goes to the
                // main thread. For example, a GeocoderException gives geocoder_error, and any
                // other LocationException gives invalid_zipcode_error.
                val message = context.getString(if (exception is GeocoderException) R.string.geocoder_error else R.string.invalid_zipcode_error)
                mainHandler.post { onError(message) }
            }
        })
    }
}
