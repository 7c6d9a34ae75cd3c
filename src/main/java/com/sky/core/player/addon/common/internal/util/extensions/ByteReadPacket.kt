package com.sky.core.player.addon.common.internal.util.extensions

import io.ktor.utils.io.core.ByteReadPacket
import io.ktor.utils.io.core.internal.completeReadHead
import io.ktor.utils.io.core.internal.prepareReadFirstHead
import io.ktor.utils.io.core.internal.prepareReadNextHead

/**
 * Calls [block] for every remaining byte of the packet.
 */
@SuppressWarnings("NestedBlockDepth")
internal fun ByteReadPacket.forEach(block: (Byte) -> Unit) {
    // The current head is only released here when reading from it failed
    var release = true
    var current = this.prepareReadFirstHead(1) ?: return
    try {
        do {
            while (current.canRead()) {
                val byte = current.readByte()
                block(byte)
            }
            // Cleared before the next head is prepared, because that call takes over the old head;
            // if no next head follows, nothing is released here.
            release = false
            current = this.prepareReadNextHead(current) ?: break
            // The new head is released in the finally block if a later read or block call throws.
            release = true
        } while (true)
    } finally {
        if (release) {
            completeReadHead(current)
        }
    }
}
