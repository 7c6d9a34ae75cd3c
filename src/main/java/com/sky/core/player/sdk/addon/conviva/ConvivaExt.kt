/*
 * Tells, for an SSAI-modified session, whether an error has the CDN failover playback error code
 * while the session's result code is non-zero.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.error.CommonPlayerError
import com.sky.core.player.addon.common.error.PlaybackError
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

fun CommonPlayoutResponseData.Session.SSAIModified.hasVelnoDexBootstrapErrorCode(error: CommonPlayerError): Boolean {
    return error.code == PlaybackError.CDN_FAILOVER.code &&
            resultCode != 0
}
