/*
 * Keeps feed responses, live data and the current stream in memory, along with three
 * configurations that are read once at construction from JSON files in the app's files directory.
 * When a file is missing or fails to parse, the default instance is used instead. Feed entries
 * stay in insertion order and are trimmed to the newest thirty.
 */
package com.cylara.model.store

import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.application.NBCApplication
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.injection.AppModule
import com.cylara.model.structures.ApiResponse
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import com.cylara.model.structures.SubscriptionPreferencesConfig
import com.cylara.model.structures.LiveResponse
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import java.io.File

/**
 * Holds the data loaded from the API and the app configuration,
 * caching feed responses up to a fixed limit.
 */
class ModelStore(objectMapper: ObjectMapper, application: NBCApplication) {
    private val cacheLimit = 30
    /**
     * Wraps one feed response with its last-updated text, a callback that discards the stored
     * etag, and an error that can be set later.
     */
    data class ResponseData<out T : ApiResponse>(
        val response: T?,
        val lastUpdated: String?,
        val discardEtag: () -> Unit,
        var error: Throwable? = null
    )

    /**
     * LinkedHashMap calls removeEldestEntry after every put. Adding a 31st distinct key makes size
     * 31, which is over 30, so the oldest entry's discardEtag runs and then that entry is dropped.
     * Putting an existing key again keeps its original position.
     */
    val feeds = object : LinkedHashMap<String?, ResponseData<ApiResponse>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String?, ResponseData<ApiResponse>>?): Boolean {
            if (size > cacheLimit && eldest != null) {
                eldest.value?.discardEtag?.invoke()
            }
            return size > cacheLimit
        }
    }
    var liveData: LiveResponse? = null
    internal var liveStream: Stream? = null


    companion object {
        const val SS_CONFIG_FILE_NAME = "StreamsentryConfig"
    }

    var appConfig: Config
    var ssConfig: StreamSentryConfiguration
    var brandingConfig: BrandingConfig

    /** Interest topics of the content-preferences screen, as last fetched from appConfig.subscriptionPreferencesUrl. */
    var subscriptionPreferencesConfig: SubscriptionPreferencesConfig

    init {
        // try to load config file and fall back the hardcoded data.
        appConfig = loadFileOrNull(
            Config.FILE_NAME,
            Config::class.java
        ) ?: Config()

        ssConfig = loadFileOrNull(
            SS_CONFIG_FILE_NAME,
            StreamSentryConfiguration::class.java
        ) ?: StreamSentryConfiguration()

        brandingConfig = loadFileOrNull(
            "brandings",
            BrandingConfig::class.java
        ) ?:
        BrandingConfig()

        subscriptionPreferencesConfig = loadFileOrNull(
            "subscriptionPreferences",
            SubscriptionPreferencesConfig::class.java
        ) ?: SubscriptionPreferencesConfig()
    }

    // Reads a JSON file from the app's files directory; null if missing or unreadable.
    private fun <T> loadFileOrNull(fileName: String, type: Class<T>): T? {
        // A missing file returns null right away, without going through the exception path.
        if (!File(AppModule.application.filesDir, fileName).exists()) {
            return null
        }
        return try {
            AppModule.objectMapper.readValue(File(AppModule.application.filesDir, fileName), type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
