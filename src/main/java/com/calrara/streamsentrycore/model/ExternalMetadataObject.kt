/*
 * These classes only hold values. Every AssetMetadata field has a default, so callers name just
 * what they know; in PlaybackMetadata only serverSideValidation has one, so the rest must be
 * given.
 */
package com.calrara.streamsentrycore.model

import com.calrara.streamsentrycore.shared.StreamSentryShared

/**
 * What the host app knows of the video it asks to play.
 */
class ExternalMetadataObject(val assetMetadata: AssetMetadata, val playbackMetadata: PlaybackMetadata)

/**
 * videoFormat holds the entitlement: StreamSentryShared.free plays without a TV-provider check.
 */
class AssetMetadata(
    val guid: String? = null,
    val thingUid: String? = null,
    val videoId: String? = null,
    val title: String? = null,
    val programName: String? = null,
    val videoFormat: String? = null,
    val pubDate: String? = null,
    val publicationDate: String? = null,
    val videoPublishDate: String? = null,
    val autoPlay: Boolean = false,
    val interactive: Boolean = false,
    val siteSection: String? = null,
    val contentId: String? = null,
    val playhead: Long = 0L,
    val adId: String? = null,
    val activeAd: Boolean = false,
    val callSign: String? = null,
    val pageName: String? = null,
    val ratings: String? = null,
    val externalAdId: String? = null,
    val isFullEpisode: Boolean = false
)

/**
 * CoreVideoPlayer plays mediaUrl and sets the volume to 0 when mutedAutoPlay is true; the resume
 * point it uses comes from init, not from resumeFromMs here.
 */
class PlaybackMetadata(
    val resumeFromMs: Long?,
    val mediaUrl: String,
    val videoFormat: StreamSentryShared.VideoFormat,
    val mutedAutoPlay: Boolean,
    val videoInitiate: String?,
    val videoScreen: String?,
    val duration: Long,
    val serverSideValidation: Boolean = false
)
