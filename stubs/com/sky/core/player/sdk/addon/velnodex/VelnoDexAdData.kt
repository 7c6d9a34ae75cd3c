// Stand-in for the player core's name of the ad break model the VelnoDex sessions hand over (not served by Maven Central).
package com.sky.core.player.sdk.addon.velnodex

import com.sky.core.player.addon.common.ads.AdBreakData

typealias VelnoDexAdData = AdBreakData
