/*
 * Models the audio streams screen's UI states as a sealed hierarchy, so a when over it can be
 * exhaustive; only Completed carries loaded content such as sections and analytics.
 */
package com.cylara.composables.audiostreams.ui.models

import com.cylara.composables.listentab.ui.models.Stream

import com.cylara.model.structures.Analytics

/**
 * Only Completed and EmptyStreams forward activeStream to this base property; every other state
 * reports null.
 */
sealed class AudioStreamsState(open val activeStream: Stream? = null) {

    object Init : AudioStreamsState()

    object Loading: AudioStreamsState()

    data class Completed(
        val providerLogo: String?,
        val liveSections : List<*>,
        val analytics: Analytics? = null,
        override val activeStream: Stream? = null,
        val previousGuideId: String? = null,
    ): AudioStreamsState(activeStream)

    object Offline: AudioStreamsState()

    data class Error(val error: AudioStreamsError): AudioStreamsState()

    data class EmptyStreams(override val activeStream: Stream? = null): AudioStreamsState(activeStream)
}
