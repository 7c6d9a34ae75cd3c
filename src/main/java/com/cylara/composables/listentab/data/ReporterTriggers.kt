/*
 * Closed set of reporter events; only Start requires a guide id, while Stop and FailedToLoad
 * accept null.
 */
package com.cylara.composables.listentab.data

sealed interface ReporterTriggers {
    data class Start(val guideId: String) : ReporterTriggers
    data class Stop(val guideId: String?) : ReporterTriggers
    data class FailedToLoad(val guideId: String?) : ReporterTriggers
}
