package com.cylara.composables.audiostreams.data

interface TuneInReportingRepository {
    
    /**
     * Sends one stream-status report for a guide id and tune result.
     */
    suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult)
}
