/*
 * Builds the shared Retrofit client and runs listen and live-video requests synchronously. Each
 * fetch function creates a call through MobileApiService and stores it in MobileApi. It then hands
 * the call to fetchData, which executes it on the calling thread, reports a content-loaded or
 * error event to the tracker, and returns the decoded body as Any. Callers cast that body to their
 * expected type, so each call passed in must carry a matching body.
 */
@file:JvmName("MobileApiKt")

package com.cylara.composables.listentab.data.domain

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.analytics.ServerError
import com.cylara.composables.listentab.ui.models.ListenResponse
import com.cylara.injection.AppModule
import com.cylara.model.api.DataNotFoundException
import com.cylara.model.api.EmptyCallException
import com.cylara.model.api.EmptyResponseException
import com.cylara.model.api.HttpNotOkException
import com.cylara.model.structures.LiveVideo
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Unknown JSON keys are skipped instead of failing decoding.
 */
private val json = Json {
    ignoreUnknownKeys = true
}
/**
 * The base URL is read once at initialization and falls back to a fixed host when appConfig.apiUrl
 * is null. Retrofit requires the trailing slash.
 */
internal val retrofit = Retrofit.Builder()
    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
    .baseUrl("${AppModule.modelStore.appConfig.apiUrl ?: "https://mobileapi.media.example"}/")
    .client(AppModule.cachedEtagsHttpClient)
    .build()

fun getListenQuery(): String {
    val listenApiBaseUrl = "https://mobileapi.media.example"
    val appConfigBaseUrl = AppModule.modelStore.appConfig.apiUrl
    return "${appConfigBaseUrl ?: listenApiBaseUrl}/listen/channel"
}

@Throws(Throwable::class)
fun fetchListenData(): ListenResponse {
    MobileApi.listenCall = MobileApiService.service.getListenData()
    val call = MobileApi.listenCall ?: throw EmptyCallException("Empty Listen API call")
    return fetchData(call) as ListenResponse
}

@Throws(Throwable::class)
fun fetchLiveVideoData(pid: String): LiveVideo {
    MobileApi.liveVideoCall = MobileApiService.service.getLiveVideoData(pid)
    val call = MobileApi.liveVideoCall ?: throw EmptyCallException("Empty Listen API call")
    return fetchData(call) as LiveVideo
}

@Throws(Throwable::class)
fun fetchData(call: Call<*>): Any {
    // execute() blocks until the response arrives.
    val response = call.execute()
    val status = response.code()
    val lastModified = response.headers()["last-modified"]
    val eTag = response.headers()["ETag"]
    val data = response.body()
    val url = response.raw().request.url.toString()
    val eventTracker = AppModule.eventTracker
    var error: Throwable? = null
    eventTracker.apply {
        if (response.isSuccessful) {
            val networkResponse = response.raw().networkResponse
            // Skip the load event when the network answered 304, meaning the cached copy was
            // served.
            if (networkResponse == null || networkResponse.code != 304) {
                trackContentLoaded(url, eTag, lastModified)
            }
        } else {
            // A 304 reaching this branch is not an error, while 404 and other codes become
            // exceptions.
            error = when (status) {
                304 -> null
                404 -> DataNotFoundException("The feed URL returned 404 $url")
                else -> HttpNotOkException("Non-200 HTTP Result: $status, ${response.errorBody()} $url")
            }
        }
    }
    if (error != null) {
        eventTracker.trackErrorEvent(ServerError(url, status, error?.message))
        throw error as Throwable
    }
    // A non-successful 304 passes the error check but has no body, so it throws here.
    return data ?: throw EmptyResponseException("Empty Response $url")
}
