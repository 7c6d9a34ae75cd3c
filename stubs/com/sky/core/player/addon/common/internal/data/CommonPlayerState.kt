// Stand-in for the player core's player states (not served by Maven Central).
package com.sky.core.player.addon.common.internal.data

enum class CommonPlayerState { BUFFERING, PLAYING, PAUSED, STOPPED, UNKNOWN }
