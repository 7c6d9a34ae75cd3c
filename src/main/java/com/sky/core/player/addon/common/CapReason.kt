/*
 * Lists the reasons a video quality cap can give, each with a text tag.
 */
package com.sky.core.player.addon.common

enum class CapReason(public val tag: String) {
    CLIENT("Client"),
    SECURITY("Security")
}
