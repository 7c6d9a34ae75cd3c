package com.cylara.composables.audiostreams.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Useful data required for TuneIn reporting
 *
 * @property guideId A station property stored for reporting
 * @property listenId Listen id for reporting
 * @see [ListeningReportRequest]
 */
@Serializable
internal data class ReportInfo(
    @SerialName("guide_id") val guideId: String,
    @SerialName("listen_id") val listenId: Long
)
