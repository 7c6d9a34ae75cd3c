/*
 * Retrofit endpoints that POST listening-duration and stream-status bodies, suspending until each
 * call returns.
 */
package com.cylara.composables.listentab.data

import retrofit2.http.Body
import retrofit2.http.POST

interface TuneInReportingApi {
    @POST("/report/listen")
    suspend fun listeningReport(@Body listeningReportRequest: ListeningReportRequest)

    @POST("/report/stream")
    suspend fun reportStreamStatus(@Body reportStreamRequest: ReportStreamRequest)
}
