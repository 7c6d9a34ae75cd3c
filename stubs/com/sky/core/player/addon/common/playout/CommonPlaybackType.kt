// Stand-in for the player core's playback types (not served by Maven Central).
package com.sky.core.player.addon.common.playout

enum class CommonPlaybackType { Vod, VodStb, Linear, LiveStb, SingleLiveEvent, FullEventReplay, Preview, Clip, Download }
