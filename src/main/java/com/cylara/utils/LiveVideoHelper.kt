/*
 * Builds the query parameters sent with a live video stream request. They cover the advertising
 * identifier and consent, the privacy strings and a description of the device. Unless the home web
 * fragment feature is on, they also cover the app's name, version and package. Missing values
 * become empty strings rather than being left out.
 */
package com.cylara.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.CCPAString
import com.cylara.analytics.Privacy
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import java.util.HashMap

object LiveVideoHelper {

    fun getLiveVideoParameters(resources: Resources, context: Context?): HashMap<String, String> {
        val params = HashMap<String, String>()

        with(params) {
            // Source Identification
            // * device-reported advertising ID (Android also passes the "LimitAdTracking")

            put("platform", "android")

            // An unknown limitAdTracking counts as limited: null becomes true, so adconsent is
            // "false". A value of false gives "true".
            put("adconsent", (!(AppModule.adIdHelper.limitAdTracking ?: true)).toString())
            put("did", AppModule.adIdHelper.playAdvertisingId ?: "")
            put("adidtype", "google_advertising_id")

            // Privacy parameters - IAB GPP and USP/CCPA parameters
            put("gpp", Privacy.gpp ?: "")
            // Both GPP values and the US privacy string are always present, as empty strings when
            // they are not yet known.
            put("gppsid", Privacy.gppSid ?: "")
            put("usprivacy", CCPAString.value ?: "")

            // Using "fwlat=1" is limit ad tracking.
            put(
                "fwlat",
                (AppModule.adIdHelper.limitAdTracking?.let { FreewheelAdManager.toFWLimitAdTracking(it) }
                    ?: 1).toString()
            )

            put("ifatype", "aaid")

            // The choice between tablet and phone comes from the isLargeLayout resource, which can
            // differ between screen configurations.
            val deviceType = if (resources.getBoolean(R.bool.isLargeLayout)) {
                "5-tablet"
            } else {
                "4-phone"
            }
            put("devicetype", deviceType)
            put("devicemake", Build.MANUFACTURER)
            put("devicemodel", Build.MODEL)

            if (!ConfigManager.getFeatureValue(Features.useHomeWebFragment)) {
                put("appname", resources.getString(R.string.app_name))
                put("appversion", "12.1.0")
                // The context may be null, in which case appbundle is sent empty.
                put("appbundle", context?.packageName ?: "")
            }
        }

        return params
    }
}
