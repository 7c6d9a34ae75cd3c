/*
 * Builds TuneIn request URLs and runs Retrofit calls synchronously, returning the response body or
 * throwing. Config values come first, with built-in templates and resource IDs as fallbacks.
 * fetchMedia and fetchCategories chain URL building, the blocking call and a cast to the expected
 * body type.
 */
package com.cylara.composables.audiostreams.data.domain

import com.cylara.model.api.EmptyResponseException
import com.cylara.model.api.HttpNotOkException
import com.cylara.injection.AppModule
import com.cylara.utils.DeviceInfoUtils
import retrofit2.Call

/**
 * The template's placeholders are filled in order: affiliate ID, partner ID, app version name.
 */
fun getCaregoriesQuery(): String {
    return String.format(
        AppModule.modelStore.appConfig.tuneIn?.categoryApiUrl
            ?: "https://api.radiotime.com/categories/%s?partnerId=%s&version=%s",
        AppModule.modelStore.appConfig.tuneIn?.affiliateId ?: TuneInApi.affiliateId,
        AppModule.modelStore.appConfig.tuneIn?.partnerId ?: TuneInApi.partnerId,
        DeviceInfoUtils.versionName
    )
}

/**
 * The placeholders are filled in order: guide ID, partner ID, app version name, then the user ID
 * as the serial.
 */
fun getMediaQuery(guidId: String, userId: String): String {
    return String.format(
        AppModule.modelStore.appConfig.tuneIn?.mediaApiUrl
            ?: "https://api.radiotime.com/profiles/%s/media?partnerId=%s&version=%s&serial=%s",
        guidId,
        AppModule.modelStore.appConfig.tuneIn?.partnerId ?: TuneInApi.partnerId,
        DeviceInfoUtils.versionName,
        userId
    )
}

fun fetchTuneInData(call: Call<*>): Any {
    // execute() blocks the calling thread until the response arrives.
    val response = call.execute()
    val responseBody = response.body()
    val url = response.raw().request.url

    // Any status outside 200–299 throws HttpNotOkException, and a successful response without a
    // body throws EmptyResponseException.
    if (response.isSuccessful) {
        if (responseBody != null) {
            return responseBody
        } else {
            throw EmptyResponseException("Empty Response $url")
        }
    } else {
        throw HttpNotOkException("Non-200 HTTP Result from TuneIn API $url")
    }
}

fun fetchMedia(api: TuneInApi, guideId: String, userId: String): Media = fetchTuneInData(api.getMedia(getMediaQuery(guideId, userId))) as Media

fun fetchCategories(api: TuneInApi): Category = fetchTuneInData(api.getCategories(getCaregoriesQuery())) as Category
