/*
 * Holds internal lists of error-code strings and decoder-failure messages grouped under a UHD
 * name.
 */
package com.sky.core.player.sdk.util

internal val UHD_ERROR_CODES = listOf(
    "EMCVD|JIS",
    "UPE|JIS",
    "EMCVD|AMCO",
)

internal val UHD_ERROR_MESSAGES = listOf(
    "Decoder failed: c2.qti.hevc.decoder.secure",
    "Decoder failed: OMX.qcom.video.decoder.hevc.secure",
)
