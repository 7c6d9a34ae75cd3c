/*
 * Read-only view of one advert: title, identifiers, advertiser, duration, sequence and skip
 * offset, plus nullable analytics, creative and verification data.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.metadata.ConvivaAdInsights

interface VelnoDexAdvert {

    fun getTitle(): String

    fun getIdentifier(): String

    fun getAdvertiser(): String

    fun getDuration(): Long

    fun getSequence(): Int

    fun getSkipOffset(): Long

    fun getConvivaAdInsights(): ConvivaAdInsights?

    fun getComscoreAdTagUrl(): String?

    fun getCreativeIdentifier(): String?

    fun getAdVerificationData(): List<*>?
}
