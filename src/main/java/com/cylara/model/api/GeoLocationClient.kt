/*
 * Sets up the geolocation client: a lenient JSON converter, a Retrofit instance on the app's
 * standard HTTP client, the endpoint lookup, and a one-call fetch that posts a fixed JSON body.
 * fetchGeoLocation goes through GeoLocationApi.service, which is built from the retrofit defined
 * here.
 */
@file:JvmName("GeoLocationApiKt")

package com.cylara.model.api

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.R
import com.cylara.injection.AppModule
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

/**
 * Ignoring unknown keys lets a response carry fields GeoLocationResponse lacks without failing to
 * decode.
 */
private val json = Json {ignoreUnknownKeys = true}

internal val retrofit = Retrofit.Builder()
    .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
    .baseUrl(DEFAULT_GEOLOCATION_API_ENDPOINT)
    .client(AppModule.standardHttpClient)
    .build()

/**
 * The app config value wins, and the string resource is used only when that value is null.
 */
internal fun getGeoLocationApiEndpoint() : String = AppModule.modelStore.appConfig.geoLocationApiUrl ?: AppModule.context.getString(R.string.geolocation_api_url)

suspend fun fetchGeoLocation() : GeoLocationResponse? {
    // body() is null for a non-2xx response, so the caller gets null in that case. Network
    // failures are thrown instead.
    return GeoLocationApi.service.getGeoLocation(REQUEST_BODY.toRequestBody("application/json".toMediaTypeOrNull())).body()
}

private const val DEFAULT_GEOLOCATION_API_ENDPOINT = "https://geolocation.digitalsvc.apps.nbcuni.com"

private const val REQUEST_BODY = "{\"device\":\"android\"}"
