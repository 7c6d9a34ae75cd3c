package com.cylara.search

import android.content.Context
import com.google.android.gms.appindexing.AppIndex
import com.google.android.gms.common.api.GoogleApiClient
import com.cylara.instrumentation.NBCLog

/**
 * Keeps the app indexing client connected while the app is in the foreground. Failures are
 * logged and swallowed, so callers never see an exception from this class.
 */
@Suppress("DEPRECATION")
class AppIndexer(context: Context) {

    private val indexingClient: GoogleApiClient = GoogleApiClient.Builder(context.applicationContext)
        .addApi(AppIndex.API)
        .build()

    fun onResume() {
        try {
            indexingClient.connect()
        } catch (t: Throwable) {
            NBCLog.w("APP_INDEX", "Failed to resume app indexer", t)
        }
    }

    fun onPause() {
        try {
            indexingClient.disconnect()
        } catch (t: Throwable) {
            NBCLog.w("APP_INDEX", "Failed to pause app indexer", t)
        }
    }
}
