/*
 * Resolves the device's advertising identifier and limit-ad-tracking flag, reading Amazon's secure
 * settings on Amazon devices and Google Play services elsewhere. initialize picks the source; the
 * Play lookup runs on an Rx IO thread because AdvertisingIdClient blocks, while the Amazon lookup
 * runs on the calling thread. Both paths publish the id to AnalyticsGlobalData even when the
 * lookup failed, so a null may be stored.
 */
package com.cylara.adsupport

import android.app.Application
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.cylara.analytics.AnalyticsGlobalData
import com.cylara.analytics.AnalyticsGlobalDataKey
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DeviceInfoUtils
import rx.Observable
import rx.Subscriber
import rx.schedulers.Schedulers

/** Helper for retrieving the device advertising ID, and lmt status. */
class AdIdHelper(private val application: Application) {
    var playAdvertisingId: String? = null
        private set

    var limitAdTracking: Boolean? = null
        private set

    private var amazonAdvertisingId: String? = null

    fun initialize() {
        if (DeviceInfoUtils.isAmazonDevice()) {
            loadAmazonAdvertisingId()
        } else {
            rxLoadPlayDeviceAdvertisingId()
        }
    }

    private fun loadAmazonAdvertisingId() {
        try {
            amazonAdvertisingId = Settings.Secure.getString(application.contentResolver, "advertising_id")
            // Any nonzero value counts as limited; if this setting is missing, getInt throws,
            // leaving the id already read but limitAdTracking unchanged.
            limitAdTracking = Settings.Secure.getInt(application.contentResolver, "limit_ad_tracking") != 0
            NBCLog.d(TAG, "Retrieved Amazon ad id $amazonAdvertisingId")
        } catch (e: Exception) {
            NBCLog.e(TAG, "", e)
        }
        // Sits after the try so the key is written even on failure, possibly with null.
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.AMAZON_ID, amazonAdvertisingId)
    }

    /**
     * initialize passes no action, so the result is only seen through the fields and global data
     * the lookup sets; lookup exceptions are caught inside it, so onError sees only Rx-level
     * failures.
     */
    private fun rxLoadPlayDeviceAdvertisingId(action: ((String?) -> Unit)? = null) {
        Observable.create<String?> { subscriber ->

            subscriber.onNext(getPlayDeviceAdvertisingId())
            subscriber.onCompleted()
        }.subscribeOn(Schedulers.io()).subscribe(object : Subscriber<String?>() {
            override fun onCompleted() {}

            override fun onError(e: Throwable) {
                NBCLog.e(TAG, "", e)
            }

            override fun onNext(id: String?) {
                action?.invoke(id)
            }
        })
    }

    /**
     * Blocking and public; on failure it returns whatever an earlier successful call stored, or
     * null.
     */
    fun getPlayDeviceAdvertisingId(): String? {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            NBCLog.i(TAG, "Retrieved Play ad id ${adInfo.id}")
            playAdvertisingId = adInfo.id
            limitAdTracking = adInfo.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            NBCLog.e(TAG, "", e)
        }
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.GAID, playAdvertisingId)
        return playAdvertisingId
    }

    companion object {
        private const val TAG = "AdIdHelper"
    }
}
