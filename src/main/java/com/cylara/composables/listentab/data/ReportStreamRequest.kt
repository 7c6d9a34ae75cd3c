/*
 * Serializable request body that nests client, location, report info and tune result with a
 * numeric stream id, each under a snake_case key; kotlinx.serialization needs every nested type to
 * be serializable too.
 */
package com.cylara.composables.listentab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportStreamRequest(
    @SerialName("client_id")
    val clientId: ClientId,
    @SerialName("location")
    val location: TuneInLocation,
    @SerialName("report_info")
    val reportInfo: ReportInfo,
    @SerialName("stream_id")
    val streamId: Int,
    @SerialName("tune_result")
    val tuneResult: TuneResult,
)
