package com.sky.core.player.sdk.addon.comScore

import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata

/**
 * Custom labels come from this metadata's label map; media type comes from the ad type.
 */
internal fun StreamingMetadata.toAdvertisementMetadata(adType: AdType) =
    AdvertisementMetadata.Builder().run {
        mediaType(adType.nativeType)
        customLabels(toNative())
        build()
    }

/**
 * Same as the ad builder, but the media type comes from the content type.
 */
internal fun StreamingMetadata.toContentMetadata(contentType: ContentType) =
    ContentMetadata.Builder().run {
        mediaType(contentType.nativeType)
        customLabels(toNative())
        build()
    }
