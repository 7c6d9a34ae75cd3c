/*
 * Serializable body of a listening report that nests ClientId, location, report info, duration and
 * trigger, with snake_case keys set by SerialName.
 */
package com.cylara.composables.listentab.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ListeningReportRequest(
    @SerialName("client_id")
    private val clientId: ClientId,
    private val location: TuneInLocation,
    @SerialName("report_info")
    private val reportInfo: ReportInfo,
    private val duration: Long,
    private val trigger: TuneInTrigger,
)
