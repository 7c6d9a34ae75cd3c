package com.cylara.composables.audiostreams.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Listening report sent for TuneIn reporting.
 *
 * @property duration Listening duration included in the report
 */
@Serializable
internal data class ListeningReportRequest(
    @SerialName("client_id") val clientId: ClientId,
    val location: TuneInLocation,
    @SerialName("report_info") val reportInfo: ReportInfo,
    @SerialName("duration") val duration: Long,
    @SerialName("trigger") val trigger: TuneInTrigger,
)
