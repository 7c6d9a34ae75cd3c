/*
 * Loads a JSON config on a new thread at each foreground start and publishes it by replacing one
 * shared object, then announces it on the main thread. Until a load succeeds, readers get the
 * empty defaults.
 */
package com.cylara.androidottweb.data

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cylara.androidottweb.NewsApplication
import com.cylara.androidottweb.R
import com.cylara.androidottweb.events.ConfigReadyEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.utils.NBCLog
import org.json.JSONObject
import java.net.URL

/**
 * Holds the app config (web app URLs, ad settings). It is fetched from R.string.web_app_config_url each
 * time the process comes to the foreground; a ConfigReadyEvent is sent on the main thread once it is in.
 */
object FeedRepository : DefaultLifecycleObserver {

    private const val TAG = "OTTWEB"

    class Config(
        val webAppUrl: String = "",
        val webAppUrlAndroidTV: String = "",
        val adBreakIdLive: String = "",
        val adBreakIdVOD: String = "",
        val apsAppId: String = "",
        val apsTimeout: Int = 0
    )

    /**
     * Volatile so the main thread sees the object the worker thread stores; the whole Config is
     * replaced at once, so a reader never mixes values from two loads.
     */
    @Volatile
    var config = Config()
        private set

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onStart(owner: LifecycleOwner) {
        val url = NewsApplication.context.getString(R.string.web_app_config_url)
        Thread {
            try {
                val json = JSONObject(URL(url).readText())
                // optString and optInt return "" and 0 for absent keys, so a JSON without
                // apsTimeout still loads, with apsTimeout 0.
                config = Config(
                    json.optString("webAppUrl"),
                    json.optString("webAppUrlAndroidTV"),
                    json.optString("adBreakIdLive"),
                    json.optString("adBreakIdVOD"),
                    json.optString("apsAppId"),
                    json.optInt("apsTimeout")
                )
                // Posted after the assignment, so event handlers read the new config.
                mainHandler.post { RxEventBus.sendEvent(ConfigReadyEvent()) }
            } catch (e: Exception) {
                // A network or parse failure keeps the previous config and sends no event.
                NBCLog.d(TAG, "config not loaded from $url", e)
            }
        }.start()
    }
}
