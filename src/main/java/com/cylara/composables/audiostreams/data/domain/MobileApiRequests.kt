/*
 * Builds API URLs from the app config and runs the listen and live-video calls synchronously. Each
 * fetch function creates a call from MobileApiService, stores it in MobileApi, and passes it to
 * fetchData. fetchData blocks on execute(), logs the result and reports content loads and server
 * errors to analytics. It throws on non-success codes other than 304 or on an empty body. Callers
 * cast the returned body to the type their call declares.
 */
@file:JvmName("MobileApiKt")

package com.cylara.composables.audiostreams.data.domain

import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.ServerError
import com.cylara.composables.audiostreams.ui.models.ListenResponse
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.DataNotFoundException
import com.cylara.model.api.EmptyCallException
import com.cylara.model.api.EmptyResponseException
import com.cylara.model.api.HttpNotOkException
import com.cylara.model.structures.LiveVideo
import com.cylara.utils.UriHelper
import retrofit2.Call

internal fun getFavoritesApiBaseUrl(): String {
    val config = AppModule.modelStore.appConfig
    return config.apiUrl ?: "https://mobileapi.newsapp.example"
}

/**
 * Prefers the subscriber path from UriHelper; if that returns null, the listen path is appended to
 * the raw API URL instead.
 */
internal fun getListenQuery(): String {

    val config = AppModule.modelStore.appConfig
    val apiUrl =
        config.apiUrl ?: "https://mobileapi.newsapp.example"

    val uriSegment = UriHelper.getSubscriberPath(apiUrl)
    var queryUrl = if (uriSegment != null) "$uriSegment/listen/newsapp" else null

    if(queryUrl == null) {
        queryUrl = "$apiUrl/listen/newsapp"
    }

    return queryUrl
}

internal fun fetchLiveVideoData(pid: String): LiveVideo {
    MobileApi.liveVideoCall = MobileApiService.service.getLiveVideoData(pid)
    val call = MobileApi.liveVideoCall
    if (call == null) {
        throw EmptyCallException("Empty Listen API call")
    }

    return fetchData(call) as LiveVideo
}

internal fun fetchListenData(): ListenResponse {

    MobileApi.listenCall = MobileApiService.service.getListenData()
    val call = MobileApi.listenCall
    if (call == null) {
        throw EmptyCallException("Empty Listen API call")
    }

    return fetchData(call) as ListenResponse
}

internal fun fetchData(call: Call<*>): Any {
    val response = call.execute() // synchronous call

    val responseCode = response.code()
    val lastModified = response.headers().get("last-modified")
    val etag = response.headers().get("ETag")
    val responseBody = response.body()

    var headerException: Exception? = null
    val url = response.raw().request.url.toString()

    val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    NBCLog.i("MobileApi", "Response Code: $responseCode, URL: $url")

    if (response.isSuccessful) {
        // A cache-revalidated response is 200 overall but 304 on the network leg, so only fresh
        // content is tracked as loaded.
        val isNotModified = response.raw().networkResponse?.code == 304
        if (isNotModified.not()) {
            eventTracker.trackContentLoaded(url, etag, lastModified)
        }
    } else if (responseCode == 304) {
        // Not modified: not treated as an error
    } else if (responseCode == 404) {
        headerException = DataNotFoundException("The feed URL returned 404 $url")
    } else {
        headerException =
            HttpNotOkException("Non-200 HTTP Result: $responseCode, ${response.errorBody()} $url")
    }

    // A 404 or any other failure is tracked with its status code and message, then thrown to the
    // caller.
    if (headerException != null) {
        eventTracker.trackErrorEvent(ServerError(url, responseCode, headerException.message))
        throw headerException
    }

    // A successful or 304 response that carries no body ends here as EmptyResponseException.
    if (responseBody == null) {
        throw EmptyResponseException("Empty Response $url")
    }

    return responseBody
}
