/*
 * Adapts a native AdBreak to VelnoDexAdBreak, deriving duration and adverts from its advert list.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.velnodex.android.hls.analytic.advert.AdBreak

class VelnoDexAdBreakImpl(adBreak: AdBreak): VelnoDexAdBreak {

    private val adBreak: AdBreak = adBreak

    override fun get(): Any = adBreak

    /**
     * Sum of advert durations, e.g. 15000 and 30000 give 45000; an empty break gives 0.
     */
    override fun getDuration(): Long = adBreak.adverts.sumOf { it.duration }.toLong()

    override fun getAdverts(): List<VelnoDexAdvert> = adBreak.adverts.map { VelnoDexAdvertImpl(it) }

    override fun getAdvertsCount(): Int = adBreak.adverts.size

    override fun getStartTimeInMilli(): Long = adBreak.startMillis

    override fun getIdentifier(): String = adBreak.breakId
}
