/*
 * Sealed reporter events; only Start needs a non-null guideId, FailedToLoad and Stop allow null.
 */
package com.cylara.composables.audiostreams.data

sealed interface ReporterTriggers {
    data class Start(val guideId: String) : ReporterTriggers

    data class FailedToLoad(val guideId: String?) : ReporterTriggers

    data class Stop(val guideId: String?) : ReporterTriggers
}
