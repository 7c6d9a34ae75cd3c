/*
 * Callbacks a session raises for ad data, advert and ad-break start and end, advert errors and
 * session release; every ad argument may be null.
 */
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData
import com.sky.core.player.addon.common.ads.AdData
import com.sky.core.player.addon.common.error.CommonPlayerError

interface VelnoDexSessionListener {
    fun onAdvertStart(advertData: AdData?, adBreakData: AdBreakData?)
    fun onAdvertEnd(advertData: AdData?, adBreakData: AdBreakData?)
    fun onAdvertBreakStart(adBreak: AdBreakData?)
    fun onAdvertBreakEnd(adBreak: AdBreakData?)
    fun onAdDataReceived(adBreaks: List<AdBreakData?>)
    fun onAdvertError(error: CommonPlayerError, advert: AdData?, adBreak: AdBreakData?)
    fun onSessionReleased()
}
