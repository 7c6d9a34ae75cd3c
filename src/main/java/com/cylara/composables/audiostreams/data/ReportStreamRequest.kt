/*
 * Serializable request body reporting a stream's tune outcome; kotlinx.serialization maps
 * clientId, reportInfo, streamId and tuneResult to snake_case JSON keys.
 */
package com.cylara.composables.audiostreams.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ReportStreamRequest(
    @SerialName("client_id") val clientId: ClientId,
    val location: TuneInLocation,
    @SerialName("report_info") val reportInfo: ReportInfo,
    @SerialName("stream_id") val streamId: Int,
    @SerialName("tune_result") val tuneResult: TuneResult
)
