// Stand-in for the player core's 90 kHz MPEG time value (not served by Maven Central); callers only hold it.
package com.sky.core.player.sdk.addon.scte35Parser

class MpegTime(val ticks: Long)
