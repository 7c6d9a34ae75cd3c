/*
 * Starts the comScore SDK and reports video clips, ads and live audio to its streaming analytics.
 * All streaming calls share one StreamingAnalytics held in streamingAnalytics. A playlist call or
 * an audio Play replaces it with a fresh playback session. A clip call sets metadata and creates
 * an instance only if none exists yet. Video play, pause and end events are dropped until some
 * instance exists, so calls are expected in the order playlist, clip, events. Every tracking call
 * also posts a DebugHelper.MessageEvent on the event bus.
 */
package com.cylara.analytics

import android.app.Application
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.AdvertisementType
import com.comscore.streaming.ContentType
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.cylara.config.AppValues
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DebugHelper
import de.greenrobot.event.EventBus

/**
 * Starts the comScore SDK with the app's publisher id and reports video clips, ads and audio
 * streams to its streaming analytics. Each playlist opens a new playback session.
 */
class ComscoreComponent(application: Application, private val eventBus: EventBus) {

    /**
     * Each value maps to one StreamingAnalytics notify call in the video overload of
     * trackStreamingAnalyticsEvent.
     */
    enum class VideoStreamEventType { PLAY, PAUSE, END }

    /** Audio stream events carry the stream's comScore labels; entries with a null key or value are left out. */
    sealed class AudioStreamEvent(metadata: Map<out String?, String?>?) {
        /**
         * For example, {"a": "b", null: "c", "d": null} becomes {"a": "b"}, and a null metadata
         * map becomes an empty one.
         */
        val labels: Map<String, String> =
            metadata.orEmpty().mapNotNull { (key, value) -> if (key != null && value != null) key to value else null }.toMap()

        /**
         * position is passed to startFromPosition before notifyPlay.
         */
        class Play(metadata: Map<out String?, String?>?, val position: Long) : AudioStreamEvent(metadata)
        class Pause(metadata: Map<out String?, String?>?) : AudioStreamEvent(metadata)
        class Stop(metadata: Map<out String?, String?>?) : AudioStreamEvent(metadata)
    }

    /**
     * Built once and kept, so the consent label set later lands on the same client that init
     * registered.
     */
    private val publisherConfiguration = PublisherConfiguration.Builder().publisherId(AppValues.comscoreC2).build()
    /**
     * Null until the first playlist, clip or audio play; each playlist call or audio Play replaces
     * it.
     */
    private var streamingAnalytics: StreamingAnalytics? = null

    init {
        // The client is added before Analytics.start so that the SDK starts with the publisher id
        // configured.
        Analytics.getConfiguration().addClient(publisherConfiguration)
        Analytics.start(application)
        eventBus.post(DebugHelper.MessageEvent("comScore start - ${AppValues.comscoreAppName}"))
        NBCLog.i("Analytics", "comScore start ${AppValues.comscoreAppName}")
    }

    /** Consent is sent as the cs_ucfr label: "1" opted in, "0" opted out. */
    fun updateUserConsent(optedIn: Boolean) {
        publisherConfiguration.setPersistentLabel("cs_ucfr", if (optedIn) "1" else "0")
        // A hidden event sends the changed label without counting as a view.
        Analytics.notifyHiddenEvent()
    }

    fun trackStreamingAnalyticsPlaylist() {
        // Replacing the instance ends reporting for the previous playlist; later events go to the
        // new session.
        streamingAnalytics = StreamingAnalytics().apply { createPlaybackSession() }
        eventBus.post(DebugHelper.MessageEvent("comScore trackStreamingAnalyticsPlaylist"))
    }

    /** [contentType] is a [ComScoreMediaType] value; an ad length is in milliseconds. */
    fun trackStreamingAnalyticsClip(mapping: HashMap<String, String>, contentType: String, length: String? = null, adTagUrl: String? = null) {
        // A clip that arrives before any playlist creates an instance without calling
        // createPlaybackSession.
        val analytics = streamingAnalytics ?: StreamingAnalytics().also { streamingAnalytics = it }
        if (contentType == ComScoreMediaType.AD.value) {
            // The map is copied so that adding ns_st_ami does not change the caller's map.
            val labels = HashMap(mapping)
            adTagUrl?.let { labels["ns_st_ami"] = it }
            // Every ad is reported as an on-demand pre-roll. A length of "30000" becomes 30000L,
            // while a null or non-numeric length becomes 0.
            analytics.setMetadata(
                AdvertisementMetadata.Builder()
                    .mediaType(AdvertisementType.ON_DEMAND_PRE_ROLL)
                    .length(length?.toLongOrNull() ?: 0L)
                    .customLabels(labels)
                    .build()
            )
        } else {
            // Any content type other than "va", including "vc", is reported as short-form
            // on-demand content.
            analytics.setMetadata(
                ContentMetadata.Builder()
                    .mediaType(ContentType.SHORT_FORM_ON_DEMAND)
                    .customLabels(mapping)
                    .build()
            )
        }
        eventBus.post(DebugHelper.MessageEvent("comScore clip $contentType"))
    }

    fun trackStreamingAnalyticsEvent(event: VideoStreamEventType, position: Long) {
        // Without a session the event is not reported and no debug message is posted.
        val analytics = streamingAnalytics ?: return
        when (event) {
            VideoStreamEventType.PLAY -> {
                // PLAY sets the start position first, so a resume at 12000 calls
                // startFromPosition(12000) and then notifyPlay.
                analytics.startFromPosition(position)
                analytics.notifyPlay()
            }
            VideoStreamEventType.PAUSE -> analytics.notifyPause()
            VideoStreamEventType.END -> analytics.notifyEnd()
        }
        eventBus.post(DebugHelper.MessageEvent("comScore ${event.name} $position"))
    }

    /** Each audio play opens its own session with the stream's labels. */
    fun trackStreamingAnalyticsEvent(event: AudioStreamEvent) {
        when (event) {
            is AudioStreamEvent.Play -> {
                // A new session on each Play means that the Pause and Stop that follow go to this
                // audio stream, not to an earlier video.
                val analytics = StreamingAnalytics().also { streamingAnalytics = it }
                analytics.createPlaybackSession()
                analytics.setMetadata(
                    ContentMetadata.Builder()
                        .mediaType(ContentType.LIVE)
                        .classifyAsAudioStream(true)
                        .customLabels(event.labels)
                        .build()
                )
                analytics.startFromPosition(event.position)
                analytics.notifyPlay()
            }
            is AudioStreamEvent.Pause -> streamingAnalytics?.notifyPause()
            is AudioStreamEvent.Stop -> streamingAnalytics?.notifyEnd()
        }
        // The debug message names the event class: Play, Pause or Stop.
        eventBus.post(DebugHelper.MessageEvent("comScore audio ${event.javaClass.simpleName}"))
    }
}

/** comScore content type of a clip (ns_st_ct): video content or video ad. */
enum class ComScoreMediaType(val value: String) {
    /**
     * Passed as contentType for normal clips and sent through the content branch.
     */
    VIDEO("vc"),
    /**
     * The only value that selects the ad metadata branch in trackStreamingAnalyticsClip.
     */
    AD("va")
}
