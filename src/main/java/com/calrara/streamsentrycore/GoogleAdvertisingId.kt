package com.calrara.streamsentrycore

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Looks up the Google advertising id off the main thread; onResult gets null when it fails or
 * does not answer within timeout milliseconds.
 */
class GoogleAdvertisingId(private val context: Context) {
    fun updateGoogleAdParameters(timeout: Long?, onResult: (AdvertisingIdClient.Info?) -> Unit) {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit<AdvertisingIdClient.Info?> { AdvertisingIdClient.getAdvertisingIdInfo(context) }
        executor.shutdown()
        val waiter = Executors.newSingleThreadExecutor()
        waiter.execute {
            val info = try {
                if (timeout != null) future.get(timeout, TimeUnit.MILLISECONDS) else future.get()
            } catch (e: Exception) {
                null
            }
            onResult(info)
        }
        waiter.shutdown()
    }
}
