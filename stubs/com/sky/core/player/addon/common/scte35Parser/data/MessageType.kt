// Stand-in for the player core's SCTE-35 message kinds (not served by Maven Central).
package com.sky.core.player.addon.common.scte35Parser.data

enum class MessageType { SPLICE_INSERT }
