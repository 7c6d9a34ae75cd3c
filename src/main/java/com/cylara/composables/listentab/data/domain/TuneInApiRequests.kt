/*
 * Builds TuneIn request URLs from app config, falling back to resource ids and default templates.
 * It runs the requests synchronously through one shared Retrofit instance and returns the decoded
 * body. fetchMedia and fetchCategories format a URL, get a Call from TuneInApi.service and pass it
 * to fetchTuneInData, then cast the untyped result back to the expected model.
 */
@file:JvmName("TuneInApiKt")

package com.cylara.composables.listentab.data.domain

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.injection.AppModule
import com.cylara.model.api.EmptyResponseException
import com.cylara.model.api.HttpNotOkException
import com.cylara.utils.DeviceInfoUtils
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Call
import retrofit2.Retrofit

/**
 * Unknown JSON fields are ignored, so extra keys in TuneIn responses do not fail decoding.
 */
private val json = Json { ignoreUnknownKeys = true }

internal val tuneInRetrofit =
    Retrofit.Builder()
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .baseUrl("https://api.radiotime.com/")
        .client(AppModule.standardHttpClient)
        .build()

fun fetchMedia(guideId: String): Media = fetchTuneInData(TuneInApi.service.getMedia(getMediaQuery(guideId))) as Media
fun fetchCategories(): Category = fetchTuneInData(TuneInApi.service.getCategories(getCaregoriesQuery())) as Category

/**
 * Runs the API call and returns its result
 *
 * @param call The API call
 * @return the response body
 * @throws HttpNotOkException if request failed
 * @throws EmptyResponseException if the response is empty
 */
fun fetchTuneInData(call: Call<*>): Any {
    // execute runs the request synchronously and blocks the calling thread until the response
    // arrives.
    val response = call.execute()
    val result = response.body()
    val request = response.raw().request.url
    when {
        // The status check comes first, so a failed request reports the HTTP error even when the
        // body is also null.
        !response.isSuccessful -> throw HttpNotOkException("Non-200 HTTP Result from TuneIn API $request")
        result == null -> throw EmptyResponseException("Empty Response $request")
        else -> return result
    }
}

/**
 * Placeholders are filled in order: guide id, partner id, app version name, user id. A configured
 * template must use the same order.
 */
fun getMediaQuery(guidId: String): String =
    String.format(
        AppModule.modelStore.appConfig.tuneIn?.mediaApiUrl
            ?: "https://api.radiotime.com/profiles/%s/media?partnerId=%s&version=%s&serial=%s",
        guidId,
        AppModule.modelStore.appConfig.tuneIn?.partnerId ?: TuneInApi.partnerId,
        DeviceInfoUtils.versionName,
        AppModule.userIdUtils.userId
    )

fun getCaregoriesQuery(): String {
    val affiliateId = AppModule.modelStore.appConfig.tuneIn?.affiliateId ?: TuneInApi.affiliateId
    val partnerId = AppModule.modelStore.appConfig.tuneIn?.partnerId ?: TuneInApi.partnerId
    // Each value prefers the app config over the built-in fallback, chosen independently of the
    // others.
    val format = AppModule.modelStore.appConfig.tuneIn?.categoryApiUrl
        ?: "https://api.radiotime.com/categories/%s?partnerId=%s&version=%s"
    return String.format(
        format,
        affiliateId,
        partnerId,
        DeviceInfoUtils.versionName
    )
}
