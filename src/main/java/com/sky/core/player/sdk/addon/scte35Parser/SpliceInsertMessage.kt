/*
 * Wraps an optional SpliceInsert as a SCTE-35 message whose type is always SPLICE_INSERT; toString
 * prints "not set" while spliceInsert is null.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import com.sky.core.player.addon.common.scte35Parser.data.MessageType

class SpliceInsertMessage : AbstractScte35Message() {

    override val type: MessageType
        get() = MessageType.SPLICE_INSERT

    var spliceInsert: SpliceInsert? = null

    override fun toString(): String {
        return "SpliceInsert{" +
                "spliceInsert=" + (spliceInsert ?: "not set") +
                ", " + super.toString() +
                '}'
    }
}
