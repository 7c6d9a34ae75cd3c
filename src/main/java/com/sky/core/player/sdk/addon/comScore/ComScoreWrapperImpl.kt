/*
 * Drives the comScore Analytics and StreamingAnalytics objects. initialise adds persistent labels
 * to the publisher client if one already exists. Otherwise it registers a client and starts
 * Analytics. Either way, it then opens a new playback session. Metadata and track calls go to that
 * session and do nothing before initialise has run. trackStop ends the session and removes all the
 * publisher's persistent labels, so the next initialise adds them again.
 */
package com.sky.core.player.sdk.addon.comScore

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.addon.common.DeviceContextImpl

internal class ComScoreWrapperImpl(
    private val configuration: ComScoreConfiguration,
    private val deviceContext: DeviceContext
) : ComScoreWrapper {

    private var streamingAnalytics: StreamingAnalytics? = null

    private fun getPublisherConfiguration() = Analytics.getConfiguration()?.getPublisherConfiguration(configuration.publisherId)

    private fun removeAllPersistentLabels() = getPublisherConfiguration()?.removeAllPersistentLabels()

    private fun startComScoreAnalytics(persistentMetadata: PersistentMetadata) {
        val publisherConfiguration = PublisherConfiguration.Builder()
            .publisherId(configuration.publisherId)
            .persistentLabels(persistentMetadata.toNative())
            .secureTransmission(true)
            .build()

        Analytics.getConfiguration().run {
            addClient(publisherConfiguration)
            setApplicationName(deviceContext.getApplicationName())
            setApplicationVersion(configuration.appVersion)
            setUsagePropertiesAutoUpdateMode(20500)
        }

        // The cast requires a DeviceContextImpl, because start needs the Android Context that it
        // wraps.
        Analytics.start((deviceContext as DeviceContextImpl).getContext())
    }


    override fun initialise(persistentMetadata: PersistentMetadata) {
        // The elvis branch runs only when the publisher lookup yields null; when a client exists,
        // the labels are merged and Analytics is not restarted.
        getPublisherConfiguration()?.addPersistentLabels(persistentMetadata.toNative()) ?:
            startComScoreAnalytics(persistentMetadata)

        // A repeat initialise replaces the session, dropping the previous one without notifying it
        // of an end.
        streamingAnalytics = StreamingAnalytics().apply {
            createPlaybackSession()
        }
    }

    override fun setContentMetdata(streamingMetadata: StreamingMetadata, contentType: ContentType) {
        streamingAnalytics?.setMetadata(streamingMetadata.toContentMetadata(contentType))
    }

    override fun setAdMetadata(streamingMetadata: StreamingMetadata, adType: AdType) {
        streamingAnalytics?.setMetadata(streamingMetadata.toAdvertisementMetadata(adType))
    }

    override fun trackPlay() { streamingAnalytics?.notifyPlay() }

    override fun trackPause() { streamingAnalytics?.notifyPause() }

    override fun trackStop() {
        streamingAnalytics?.notifyEnd()
        removeAllPersistentLabels()
    }

    /**
     * An ad start is reported as play on the same session. What is playing is told apart only by
     * the metadata last set through setAdMetadata.
     */
    override fun trackAdvertStart() { streamingAnalytics?.notifyPlay() }
}

/**
 * The metadata's labels become custom labels and the enum integer becomes the media type;
 * AdType.Live, for example, sends 221.
 */
internal fun StreamingMetadata.toAdvertisementMetadata(adType: AdType) =
    AdvertisementMetadata.Builder().run {
        mediaType(adType.nativeType)
        customLabels(toNative())
        build()
    }

internal fun StreamingMetadata.toContentMetadata(contentType: ContentType) =
    ContentMetadata.Builder().run {
        mediaType(contentType.nativeType)
        customLabels(toNative())
        build()
    }
