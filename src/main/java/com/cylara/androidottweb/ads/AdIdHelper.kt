package com.cylara.androidottweb.ads

import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.cylara.androidottweb.NewsApplication
import com.cylara.androidottweb.errors.ErrorReporter
import com.cylara.androidottweb.events.AdInfoUpdateEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.utils.getSharedPrefs

import org.json.JSONObject

/**
 * Helper for retrieving ad ID information.
 */
object AdIdHelper {

    const val UNKNOWN = ""
    const val OPT_IN = "0"
    const val OPT_OUT = "1"
    const val AD_ID = "adId"
    const val LIMIT_AD_TRACKING = "limitAdTracking"

    /**
     * Get the ad ID and limit ad tracking preference on Amazon devices.
     */
    fun getAmazonAdInfo(): String {
        val context = NewsApplication.context
        val resolver = context.contentResolver
        val sharedPrefs = getSharedPrefs()
        // Falls back to the last stored value, or UNKNOWN if none was stored, when the settings
        // lookup below fails.
        var limitAdTracking = sharedPrefs.getString(LIMIT_AD_TRACKING, UNKNOWN).orEmpty()
        var adId = ""

        try {
            // getInt throws SettingNotFoundException when the setting is absent. The
            // advertising_id read is then skipped, so adId stays empty and the stored value is
            // reused.
            limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking").toString()
            adId = Settings.Secure.getString(resolver, "advertising_id")
        } catch (e: Settings.SettingNotFoundException) {
            ErrorReporter.reportNonfatal(e)
        }

        notifyLimitAdTrackingUpdated(limitAdTracking)
        // Only "1" counts as opted out, so "0" and UNKNOWN both give false, for example
        // {"limitAdTracking":false,"adId":""}.
        return getAdInfoJson(limitAdTracking == OPT_OUT, adId).toString()
    }

    /**
     * Get the ad ID and limit ad tracking preference on Google devices.
     */
    fun getGoogleAdInfo(): String {
        val context = NewsApplication.context
        // This call blocks on I/O and throws IllegalStateException on the main thread, so callers
        // must run it off the UI thread.
        val advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
        notifyLimitAdTrackingUpdated(if (advertisingInfo.isLimitAdTrackingEnabled) OPT_OUT else OPT_IN)

        return getAdInfoJson(advertisingInfo.isLimitAdTrackingEnabled,
                advertisingInfo.id.orEmpty()).toString()
    }

    /**
     * Update shared preferences on any change to the limit ad tracking preference.
     */
    private fun notifyLimitAdTrackingUpdated(limitAdTracking: String) {
        // apply() writes asynchronously, so the event below can arrive before the value is stored
        // on disk.
        getSharedPrefs().edit()
                    .putString(LIMIT_AD_TRACKING, limitAdTracking)
                    .apply()

        RxEventBus.sendEvent(AdInfoUpdateEvent(limitAdTracking))
    }

    /**
     * Return a JSON representation of ad ID information
     */
    private fun getAdInfoJson(limitAdTracking: Boolean, adId: String): JSONObject {
        return JSONObject().apply {
            put(LIMIT_AD_TRACKING, limitAdTracking)
            put(AD_ID, adId)
        }
    }
}
