/*
 * Contract for reporting the tune result of a stream identified by guide id.
 */
package com.cylara.composables.listentab.data

interface TuneInReportingRepository {
    
    suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult)
}
