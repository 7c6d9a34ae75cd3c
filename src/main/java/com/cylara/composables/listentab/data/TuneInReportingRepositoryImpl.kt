/*
 * Builds TuneIn stream-status and listening-report requests and sends them through reportingApi.
 * Both send paths catch any exception, report it to the crash manager as nonfatal and log it
 * without rethrowing, then log the request whether or not sending succeeded. The client id comes
 * from app config, falling back to TuneInApi.partnerId. The shared timestamp field is refreshed
 * only when a stream request is built, so a listening report reuses the timestamp of the latest
 * stream status report, or the construction time if none was sent yet.
 */
package com.cylara.composables.listentab.data

import com.cylara.composables.listentab.data.domain.TuneInApi
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.utils.DeviceInfoUtils
import retrofit2.HttpException
import java.time.Instant
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException

class TuneInReportingRepositoryImpl(
    private val reportingApi: TuneInReportingApi,
) : TuneInReportingRepository {

    /**
     * Epoch milliseconds, shared by both request kinds through getReportingInfo.
     */
    private var timestamp: Long = Date.from(Instant.now()).time

    override suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult) {
        val request = createStreamRequest(guideId, tuneResult)

        try {
            reportingApi.reportStreamStatus(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // For an HttpException with code 404 this yields "HttpException with code 404"; any
            // other exception gives just its class name.
            val errorSubstring =
                e::class.simpleName + if (e is HttpException) " with code ${e.code()}" else ""

            // trimIndent strips the raw string's blank first and last lines and common indent,
            // leaving a one-line message.
            AppModule.crashManager.reportNonfatal(
                e, """
                    ${TuneInReportingRepositoryImpl::class.simpleName}: failed sending report - $errorSubstring, request: $request
                """.trimIndent()
            )

            log(request, "failed sending report for guideId: $guideId $errorSubstring")
        }

        log(
            request,
            "STREAM STATUS: guideId: $guideId - result: $tuneResult"
        )
    }

    /**
     * Not an override, so callers need the concrete type to reach it; it leaves timestamp
     * unchanged.
     */
    suspend fun listeningReport(guideId: String, duration: Long, trigger: TuneInTrigger) {
        val request = createListeningReportRequest(
            guideId = guideId,
            duration = duration,
            trigger = trigger
        )

        try {
            reportingApi.listeningReport(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorSubstring =
                e::class.simpleName + if (e is HttpException) " with code ${e.code()}" else ""

            AppModule.crashManager.reportNonfatal(
                e, """
                    ${TuneInReportingRepositoryImpl::class.simpleName}: failed sending report - $errorSubstring, request: $request
                """.trimIndent()
            )

            log(request, "failed sending report for guideId: $guideId $errorSubstring")
        }

        log(
            request,
            "LISTETING REPORT: guideId: $guideId - " +
                    "duration: $duration - " +
                    "trigger: $trigger"
        )
    }

    private fun createStreamRequest(guideId: String, tuneResult: TuneResult): ReportStreamRequest {
        // The only place the timestamp is refreshed, so it must run before getReportingInfo below.
        timestamp = Date.from(Instant.now()).time
        val client = getClient()
        val reportInfo = getReportingInfo(guideId)
        // the numeric part of the guide id, without its one-character prefix
        val callSign = guideId.drop(1).toInt()
        // location is sent empty
        val location = TuneInLocation("", "")

        return ReportStreamRequest(client, location, reportInfo, callSign, tuneResult)
    }

    private fun createListeningReportRequest(
        guideId: String,
        duration: Long,
        trigger: TuneInTrigger
    ): ListeningReportRequest {
        val client = getClient()
        val reportInfo = getReportingInfo(guideId)
        // location is sent empty
        val location = TuneInLocation("", "")

        return ListeningReportRequest(client, location, reportInfo, duration, trigger)
    }

    private fun getClient(): ClientId {
        // Falls back when either the tuneIn block or its partnerId is null.
        val partnerId = AppModule.modelStore.appConfig.tuneIn?.partnerId ?: TuneInApi.partnerId
        val serial = AppModule.userIdUtils.userId
        val appVersion = DeviceInfoUtils.getVersionName()

        return ClientId(partnerId, serial, appVersion)
    }

    private fun getReportingInfo(
        guideId: String,
    ): ReportInfo {
        return ReportInfo(
            guideId = guideId,
            listenId = timestamp
        )
    }

    /**
     * Writes a crash-manager breadcrumb with message and request, plus three debug log lines.
     */
    private fun log(request: Any?, message: String) {
        AppModule.crashManager.log("TuneInReportingRepository $message $request")
        NBCLog.d("TuneInReportingRepository", message)
        NBCLog.d("TuneInReportingRepository", "REQUEST")
        NBCLog.d("TuneInReportingRepository", request.toString())
    }

    companion object
}
