/*
 * Reads the device advertising id from two sources: the Amazon value kept in secure system
 * settings, and the Google Play Services id, which is cached in playAdvertisingId after each
 * successful lookup. The Play lookup blocks, so rxLoadPlayDeviceAdvertisingId runs it on the Rx io
 * scheduler and passes the result to an optional callback.
 */
package com.brarelia.newsappcommon.adsupport

import android.app.Application
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.brarelia.newsappcommon.instrumentation.NBCLog

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Helper for loading the device advertising ids from Play Services and Amazon settings.
 */

class AdIdHelper(private val application: Application) {
    /**
     * Holds the last Play id fetched; a failed lookup leaves the previous value in place.
     */
    var playAdvertisingId: String? = null
        private set

    fun getAmazonAdvertisingId(): String? {
        try {
            val advertisingId = Settings.Secure.getString(application.contentResolver, "advertising_id")
            NBCLog.i("AdIdHelper", "Retrieved Amazon ad id $advertisingId")
            return advertisingId
        } catch (e: Exception) {
            NBCLog.e("AdIdHelper", "", e)
            return null
        }
    }

    /**
     * Blocking call; on any exception it logs and returns the cached id from an earlier success,
     * or null if there was none.
     */
    fun loadPlayDeviceAdvertisingId(): String? {
        try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            NBCLog.i("AdIdHelper", "Retrieved Play ad id " + advertisingIdInfo.id)
            playAdvertisingId = advertisingIdInfo.id
        } catch (e: Exception) {
            NBCLog.e("AdIdHelper", "", e)
        }

        return playAdvertisingId
    }

    @JvmOverloads fun rxLoadPlayDeviceAdvertisingId(action: ((String?) -> Unit)? = null) {
        Observable.create(object : Observable.OnSubscribe<String?> {
            override fun call(subscriber: Subscriber<in String?>) {
                subscriber.onNext(loadPlayDeviceAdvertisingId())
                subscriber.onCompleted()
            }
        })
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String?> {
                override fun onError(e: Throwable?) {
                    if (e != null) {
                        e.printStackTrace()
                    }
                }

                override fun onNext(s: String?) {
                    // Passes the cached field, which loadPlayDeviceAdvertisingId has just set and
                    // returned, rather than the emitted value s.
                    action?.invoke(playAdvertisingId)
                }

                override fun onCompleted() {

                }
            })
    }
}
