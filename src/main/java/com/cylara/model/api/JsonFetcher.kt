/*
 * Fetches JSON over OkHttp, maps the HTTP status to a parsed result or a typed exception, and
 * hands back the result together with ETag callbacks. It offers an RxJava Observable path and a
 * suspending coroutine path. Both build the request the same way, classify status codes the same
 * way and send the same analytics events. They differ in crash reporting and in what they return:
 * the Observable variant strips quotes from the ETag it returns, while the suspend variant leaves
 * eTag null. The reified inline overloads only supply the Class argument.
 */
package com.cylara.model.api

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.cylara.analytics.AnalyticsError
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.DecodingError
import com.cylara.analytics.ServerError
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.IgnoredException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.store.ModelStore
import com.brarelia.newsappcommon.network.EtagManager
import com.cylara.network.NetworkRequestUtil
import com.cylara.rx.rxexecute
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The constructor supplies the HTTP client, the ETag store behind the confirm and discard
 * callbacks, the Jackson mapper used for every parse, and the tracker for load and error events.
 */
class JsonFetcher(private val client: OkHttpClient, private val etagManager: EtagManager, private val objectMapper: ObjectMapper, private val eventTracker: AnalyticsEventTracker) : KoinComponent {

    /**
     * Injected lazily through Koin, so the instance is looked up only on the first use.
     */
    private val crashManager: CrashManager by inject()
    /**
     * Read on every request for the current apiUrl, so a config change applies to the next fetch.
     */
    private val modelStore: ModelStore by inject()

    /**
     * Carries a parsed value plus two callbacks that the consumer calls later. confirmEtag commits
     * the stored ETag for this request in EtagManager, and discardEtag removes it. By default
     * discardEtag does nothing and eTag and lastModified are null.
     */
    class ResultWithPendingEtag<out T : Any>(
        val result: T,
        val eTag: String? = null,
        val confirmEtag: () -> Unit,
        val discardEtag: () -> Unit = {},
        val lastModified: String? = null
    )

    fun <T : Any> fetchJsonObject(url: String, type: Class<T>, forceNetwork: Boolean = false): Observable<ResultWithPendingEtag<T>> {
        NBCLog.i("JsonFetcher", "fetchJsonObject $url")

        // The extra headers are added only when the URL starts with the configured apiUrl,
        // ignoring case. Any other host gets a plain request, and a null apiUrl disables the
        // headers entirely.
        var requestBuilder = Request.Builder().url(url)
        val apiUrl = modelStore.appConfig.apiUrl
        if (apiUrl != null && url.startsWith(apiUrl, ignoreCase = true)) {
            requestBuilder = NetworkRequestUtil.addHeaderToBuilder(requestBuilder)
        }

        // FORCE_NETWORK makes OkHttp skip its cache for this call.
        if (forceNetwork) {
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
        }
        val okHttpRequest = requestBuilder.build()
        return rxexecute(client.newCall(okHttpRequest))
            .doOnError {
                val exception = if (it is IOException) {
                    IgnoredException(it)
                } else {
                    it
                }
                crashManager.reportNonfatal(exception, "LegacyApiManager:fetchJsonObject:$url")
            }
            .observeOn(Schedulers.computation()).map { response: Response ->
                var error: Throwable?
                var result: T? = null
                val code = response.code
                val lastModifiedHeader = response.header("last-modified")
                val etag = response.header("ETag")

                val body = response.body


                // Each status becomes either a result or one exception. For example, 401 falls to
                // the else branch as HttpNotOkException("Non-200 HTTP Result: 401").
                when (code) {
                    HttpURLConnection.HTTP_OK -> {
                        val reader = body?.charStream()
                        error = if (reader != null) {
                            val start: Long = System.currentTimeMillis()
                            // A Jackson failure becomes ApiJsonParseException and is handled with
                            // the other errors further down. An IOException while reading closes
                            // the response and is rethrown at once, which skips analytics.
                            val parseError: Throwable? = try {
                                result = objectMapper.readValue(reader, type)
                                null
                            } catch (e: JsonProcessingException) {
                                ApiJsonParseException("JSON Parse Issue $url", e)
                            } catch (e: IOException) {
                                response.close()
                                throw e
                            }
                            val end: Long = System.currentTimeMillis()
                            NBCLog.d("MODEL", "Parsed feeds in " + (end - start) + "ms")

                            // This runs after every parse attempt that had a body, including
                            // failed ones, so a decoding error is also logged as content loaded.
                            eventTracker.trackContentLoaded(url, etag, lastModifiedHeader)

                            parseError
                        } else {
                            // A 200 with no body is treated like a 204 and is later tracked as a
                            // ServerError with code 200.
                            EmptyResponseException("Empty Response")
                        }
                    }
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        error = ForbiddenException("403 forbidden")
                    }
                    HttpURLConnection.HTTP_NO_CONTENT -> {
                        error = EmptyResponseException("204 empty")
                    }
                    HttpURLConnection.HTTP_NOT_MODIFIED -> {
                        error = NoNewDataException("Not modified")
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        error = DataNotFoundException("The feed URL returned 404")
                    }
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        error = InternalServerErrorException("The feed URL returned 500")
                    }
                    else -> {
                        error = HttpNotOkException("Non-200 HTTP Result: $code")
                    }
                }

                // Closes the body on every path that reaches here. The IOException branch has
                // already closed it before rethrowing.
                response.close()

                if (error != null) {
                    // Parse failures are tracked as DecodingError, 304 and 403 send no event, and
                    // everything else sends a ServerError with the status code. For example, a 500
                    // sends ServerError(url, 500, "The feed URL returned 500").
                    val analyticsEvent: AnalyticsError? = when (error) {
                        is ApiJsonParseException -> {
                            DecodingError(url, error.message)
                        }
                        //ignore these
                        is NoNewDataException, is ForbiddenException -> null
                        else -> {
                            ServerError(url, code, error.message)
                        }
                    }
                    analyticsEvent?.let { eventTracker.trackErrorEvent(it) }
                    throw error
                }

                if (result != null) {
                    // The ETag has its double quotes removed, so "\"abc\"" is returned as abc. The
                    // callbacks capture the built request so that EtagManager can find its entry.
                    ResultWithPendingEtag(result, etag?.replace("\"",""), { etagManager.confirmEtag(okHttpRequest) }, { etagManager.removeEtag(okHttpRequest) }, lastModifiedHeader)
                } else {
                    null
                }
            }
    }

    /**
     * The coroutine counterpart of fetchJsonObject. The request is built with the same header and
     * cache rules.
     */
    suspend fun <T : Any> fetchJsonObjectSuspend(
        url: String,
        type: Class<T>,
        forceNetwork: Boolean = false
    ): ResultWithPendingEtag<T> {
            NBCLog.i("JsonFetcher", "fetchJsonObjectSuspend $url")

            var requestBuilder = Request.Builder().url(url)
            val apiUrl = modelStore.appConfig.apiUrl
            if (apiUrl != null && url.startsWith(apiUrl, ignoreCase = true)) {
                requestBuilder = NetworkRequestUtil.addHeaderToBuilder(requestBuilder)
            }

            if (forceNetwork) {
                requestBuilder.cacheControl(CacheControl.FORCE_NETWORK)
            }

            val okHttpRequest = requestBuilder.build()
        try {
            // Bridges OkHttp's async enqueue into a suspension. A network failure resumes with the
            // IOException, and a response resumes with the Response.
            val response = suspendCancellableCoroutine<Response> { continuation ->
                val call = client.newCall(okHttpRequest)
                // Cancelling the coroutine cancels the in-flight OkHttp call.
                continuation.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The onCancellation lambda closes a response that arrives after the
                        // coroutine was cancelled, so its body is not left open.
                        continuation.resume(response) { response.close() }
                    }
                })
            }

            var error: Throwable?
            var result: T? = null
            val code = response.code
            val lastModifiedHeader = response.header("last-modified")
            val etag = response.header("ETag")

            val body = response.body

            // The same status mapping and analytics as the Observable path.
            when (code) {
                HttpURLConnection.HTTP_OK -> {
                    val reader = body?.charStream()
                    error = if (reader != null) {
                        val start: Long = System.currentTimeMillis()
                        val parseError: Throwable? = try {
                            result = objectMapper.readValue(reader, type)
                            null
                        } catch (e: JsonProcessingException) {
                            ApiJsonParseException("JSON Parse Issue $url", e)
                        } catch (e: IOException) {
                            response.close()
                            throw e
                        }
                        val end: Long = System.currentTimeMillis()
                        NBCLog.d("MODEL", "Parsed feeds in " + (end - start) + "ms")

                        eventTracker.trackContentLoaded(url, etag, lastModifiedHeader)

                        parseError
                    } else {
                        EmptyResponseException("Empty Response")
                    }
                }
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    error = ForbiddenException("403 forbidden")
                }
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    error = EmptyResponseException("204 empty")
                }
                HttpURLConnection.HTTP_NOT_MODIFIED -> {
                    error = NoNewDataException("Not modified")
                }
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    error = DataNotFoundException("The feed URL returned 404")
                }
                HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    error = InternalServerErrorException("The feed URL returned 500")
                }
                else -> {
                    error = HttpNotOkException("Non-200 HTTP Result: $code")
                }
            }

            response.close()

            if (error != null) {
                val analyticsEvent: AnalyticsError? = when (error) {
                    is ApiJsonParseException -> {
                        DecodingError(url, error.message)
                    }
                    //ignore these
                    is NoNewDataException, is ForbiddenException -> null
                    else -> {
                        ServerError(url, code, error.message)
                    }
                }
                analyticsEvent?.let { eventTracker.trackErrorEvent(it) }
                throw error
            }

            // Unlike the Observable path, no eTag value is passed, so eTag stays null. The
            // callbacks still act on the stored ETag for this request.
            return ResultWithPendingEtag(result!!, confirmEtag = { etagManager.confirmEtag(okHttpRequest) }, discardEtag = { etagManager.removeEtag(okHttpRequest) }, lastModified = lastModifiedHeader)

            } catch (e: Exception) {
                // Every failure in the try reaches this catch, including status exceptions and
                // parse errors. IOExceptions are wrapped in IgnoredException for reporting only,
                // and the original e is rethrown.
                val exception = if (e is IOException) {
                    IgnoredException(e)
                } else {
                    e
                }
                // 304, 403 and coroutine cancellation go unreported to the crash manager. Other
                // failures, such as 404, 500 or a parse error, are reported before rethrowing.
                if (e !is NoNewDataException && e !is ForbiddenException && e !is CancellationException) {
                    crashManager.reportNonfatal(exception, "LegacyApiManager:fetchJsonObjectSuspend:$url")
                }
                throw e
            }
    }

    /**
     * Reified shortcut: fetchJsonObject<Foo>(url) passes Foo::class.java.
     */
    inline fun <reified T : Any> fetchJsonObject(url: String, forceNetwork: Boolean = false): Observable<ResultWithPendingEtag<T>> =
        fetchJsonObject(url, T::class.java, forceNetwork)

    /**
     * Reified shortcut for the suspend variant, resolving T to its Class the same way.
     */
    suspend inline fun <reified T : Any> fetchJsonObjectSuspend(url: String, forceNetwork: Boolean = false): ResultWithPendingEtag<T> =
        fetchJsonObjectSuspend(url, T::class.java, forceNetwork)
}
