// Stand-in for the player core's SCTE-35 message base (not served by Maven Central): the kind of message.
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.scte35Parser.data.MessageType

abstract class AbstractScte35Message {
    abstract val type: MessageType
}
