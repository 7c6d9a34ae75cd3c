/*
 * Maps bootstrap error names to numeric string codes, with failures negative.
 */
package com.sky.core.player.addon.common.internal.velnodex

private val VelnoDexBootstrapErrorCodes = mapOf(
    "NONE" to "0",
    "ERR_CONNECTION_OR_HOST_FAILED" to "-1",
    "ERR_READ" to "-2",
    "ERR_MALFORMED_URL" to "-3"
)
