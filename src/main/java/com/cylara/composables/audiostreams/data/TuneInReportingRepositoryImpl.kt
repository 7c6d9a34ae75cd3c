/*
 * Builds stream-status and listening reports and sends them through reportingApi, catching send
 * failures other than cancellation. Every request carries a client id (partner id from app config
 * or the TuneInApi default, user id, app version) and report info pairing the guide id with the
 * shared timestamp. The timestamp is refreshed only when a stream-status request is built, so
 * listening reports reuse the time of the last stream-status report, or of construction. Failures
 * go to crashManager as nonfatal and to the logs; the outcome line is logged either way.
 */
package com.cylara.composables.audiostreams.data

import com.cylara.composables.audiostreams.data.domain.TuneInApi
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.store.ModelStore
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.UserIdUtils
import java.time.Instant
import java.util.Date
import kotlin.coroutines.cancellation.CancellationException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.HttpException

internal class TuneInReportingRepositoryImpl(
    private val reportingApi: TuneInReportingApi,
    private val userIdUtils: UserIdUtils,
) : TuneInReportingRepository, KoinComponent {
    private val modelStore: ModelStore by inject()
    /**
     * Epoch milliseconds; starts at construction time and is read by getReportingInfo for both
     * report kinds.
     */
    private var timestamp: Long = Date.from(Instant.now()).time
    private val crashManager: CrashManager by inject()

    override suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult) {
        // Built outside the try, so a guide id whose tail is not an integer makes toInt throw to
        // the caller instead of being reported as a nonfatal.
        val request = createStreamRequest(guideId, tuneResult)
        try {
            reportingApi.reportStreamStatus(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An HTTP 503 gives "HttpException with code 503"; other errors give only the class
            // name.
            val errorMessage = "${e::class.simpleName}" + (if (e is HttpException) " with code ${e.code()}" else "")
            crashManager.reportNonfatal(
                exception = e,
                message = "${TuneInReportingRepositoryImpl::class.simpleName}: failed sending report - $errorMessage, request: $request"
            )
            log(request, "failed sending report for guideId: $guideId $errorMessage")

        }
        // Runs after a success and after a caught failure, so a failed send logs twice.
        log(request, "STREAM STATUS: guideId: $guideId - result: $tuneResult")
    }


    /**
     * Same send-and-catch path as reportStreamStatus; the request uses the timestamp last set by
     * createStreamRequest.
     */
    suspend fun listeningReport(guideId: String, duration: Long, trigger: TuneInTrigger) {
        val request = createListeningReportRequest(guideId, duration, trigger)
        try {
            reportingApi.listeningReport(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val errorMessage = "${e::class.simpleName}" + (if (e is HttpException) " with code ${e.code()}" else "")
            crashManager.reportNonfatal(
                exception = e,
                message = "${TuneInReportingRepositoryImpl::class.simpleName}: failed sending report - $errorMessage, request: $request"
            )
            log(request, "failed sending report for guideId: $guideId $errorMessage")
        }
        log(request, "LISTETING REPORT: guideId: $guideId - duration: $duration - trigger: $trigger")

    }

    private fun createStreamRequest(guideId: String, tuneResult: TuneResult) : ReportStreamRequest{
        // The only place the timestamp changes.
        timestamp = Date.from(Instant.now()).time
        val client = getClient()
        val reportingInfo = getReportingInfo(guideId)
        // numeric part of the guide id, without its first character
        val guideIdInt = guideId.drop(1).toInt()
        val location = TuneInLocation("", "")
        return ReportStreamRequest(client, location, reportingInfo, guideIdInt, tuneResult)
    }

    private fun createListeningReportRequest(guideId: String, duration: Long, trigger: TuneInTrigger) : ListeningReportRequest{
        val client = getClient()
        val reportingInfo = getReportingInfo(guideId)
        val location = TuneInLocation("", "")
        return ListeningReportRequest(client, location, reportingInfo, duration, trigger)
    }

    private fun getClient() : ClientId {
        val tuneInConfig = modelStore.getAppConfig().tuneIn
        // The default applies when the config has no tuneIn section or its partnerId is null.
        val partnerId = tuneInConfig?.partnerId ?: TuneInApi.partnerId
        val userId = userIdUtils.getUserId()
        val appVersion = DeviceInfoUtils.getVersionName()
        return ClientId(partnerId, userId, appVersion)
    }

    private fun getReportingInfo(guideId: String) : ReportInfo{
        return ReportInfo(guideId, timestamp)
    }

    /**
     * The request goes to the crash log on one line with the message, and to the debug log on its
     * own line.
     */
    private fun log(request: Any?, message: String) {
        crashManager.log("${TAG} $message $request")
        NBCLog.d(TAG, message)
        NBCLog.d(TAG, "REQUEST")
        NBCLog.d(TAG, request.toString())
    }

    companion object {
        private const val TAG = "TuneInReportingRepository"
    }
}
