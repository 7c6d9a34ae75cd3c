/*
 * Requests a URL through OkHttp as an Rx Observable and turns a 200 body into the requested class
 * with Jackson. rxexecute makes the call, and errors are reported to the crash manager. Mapping
 * then moves to the computation scheduler, where the status code yields either a parsed value or
 * one ApiException subtype. A parsed value is wrapped with callbacks bound to the same request,
 * which confirm or remove its ETag in EtagManager, leaving that choice to the subscriber.
 */
package com.brarelia.newsappcommon.model.api

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.IgnoredException
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.rx.rxexecute

import java.io.IOException

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

import rx.Observable
import rx.schedulers.Schedulers

open class JsonFetcher constructor(
        private val client: OkHttpClient,

        private val etagManager: EtagManager,

        protected val objectMapper: ObjectMapper,

        private val eventTracker: AnalyticsEventTracker) {

    /**
     * Common base of every failure raised in the map below, so a subscriber can catch them all as
     * one type; only parse failures carry a cause.
     */
    open class ApiException(message: String, e: Throwable? = null) : RuntimeException(message, e)

    // Thrown in all error cases
    class EmptyResponseException(message: String) : ApiException(message)
    class HttpNotOkException(message: String) : ApiException(message)
    class ApiJsonParseException(message: String, t: Throwable) : ApiException(message, t)
    class NoNewDataException(message: String) : ApiException(message)
    class DataNotFoundException(message: String) : ApiException(message)

    /**
     * Pairs a parsed result with ETag actions for its request; only result and confirmEtag are
     * public, while the discard action and Last-Modified value are held privately.
     */
    class ResultWithPendingEtag<T : Any>(val result: T, val confirmEtag: () -> Unit, private val discardEtag: () -> Unit = {}, private val lastModified: String? = null)

    fun <T : Any> fetchJsonObject(url: String,
                            type: Class<T>,
                            forceNetwork: Boolean,
                            nameForTracking: String?,
                            trackRequests: Boolean): Observable<ResultWithPendingEtag<T>> {

        /* Code to fetch data from server */

        NBCLog.i("JsonFetcher", "fetchJsonObject " + url)
        val requestBuilder = Request.Builder().url(url)
        // FORCE_NETWORK makes OkHttp skip its response cache.
        if (forceNetwork) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        }
        val request = requestBuilder.build()

        // A request event is sent only when tracking is on and the name is non-empty.
        if (trackRequests) {
            if (nameForTracking != null && nameForTracking.isNotEmpty()) eventTracker.trackRequestEvent(nameForTracking, url)
        }

        val call = client.newCall(request)
        // doOnError only observes: an IOException is wrapped in IgnoredException for the report,
        // but the original error still reaches the subscriber.
        return call.rxexecute().doOnError { e ->
            var reported = e
            if (e is IOException) {
                reported = IgnoredException(e)
            }
            D.I().crashManager.reportNonfatal(reported, "LegacyApiManager:fetchJsonObject:" + url)
        }.observeOn(Schedulers.computation()).map { response ->
            val responseCode = response.code
            val lastModified: String? = response.header("last-modified")
            val body = response.body

            // Both 200 and 304 count as success for analytics, even though a 304 later ends in
            // NoNewDataException; error events need only a non-empty name, not trackRequests.
            if (responseCode == 200 || responseCode == 304) {
                if (trackRequests) {
                    if (nameForTracking != null && nameForTracking.isNotEmpty()) {
                        eventTracker.trackRequestSuccessEvent(nameForTracking, response.header("ETag"), responseCode.toString())
                    }
                }
            } else {
                if (nameForTracking != null && nameForTracking.isNotEmpty()) {
                    eventTracker.trackRequestErrorEvent(nameForTracking, response.message, responseCode.toString())
                }
            }

            var t: T?
            var e: Exception? = null
            // Each status sets at most one of t and e; for example, a 500 or a 201 falls to else
            // and fails with "Non-200 HTTP Result: 500" or "...: 201".
            when (responseCode) {
                304 -> {
                    t = null
                    e = NoNewDataException("Not modified")
                }
                204 -> {
                    t = null
                    e = EmptyResponseException("204 empty")
                }
                200 -> {
                    // A missing body is treated like a 204, as EmptyResponseException.
                    val reader = body?.charStream()
                    if (reader != null) {
                        val start = System.currentTimeMillis()
                        try {
                            t = objectMapper.readValue(reader, type)
                        } catch (ex: JsonProcessingException) {
                            t = null
                            e = ApiJsonParseException("JSON Parse Issue $url", ex)
                        } catch (ex: IOException) {
                            response.close()
                            throw ex
                        }

                        // Logged after both a successful parse and a parse failure, since the
                        // catch does not return.
                        NBCLog.d("MODEL", "Parsed feeds in ${(System.currentTimeMillis() - start)}ms")
                    } else {
                        t = null
                        e = EmptyResponseException("Empty Response")
                    }
                }
                404 -> {
                    t = null
                    e = DataNotFoundException("The feed URL returned 404")
                }
                else -> {
                    t = null
                    e = HttpNotOkException("Non-200 HTTP Result: $responseCode")
                }
            }
            // Closed before any throw, so the body is released on every status path.
            response.close()
            e?.let { throw it }
            // A JSON null parses to null with no recorded exception, which ends as
            // NullPointerException rather than an empty result.
            t?.let {
                ResultWithPendingEtag(
                        it,
                        { etagManager.confirmEtag(request) },
                        { etagManager.removeEtag(request) },
                        lastModified
                )
            } ?: throw NullPointerException()
        }

    }

}
