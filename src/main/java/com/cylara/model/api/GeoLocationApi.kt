/*
 * Declares the Retrofit call that posts a request body to the geolocation service, plus one lazily
 * built shared implementation of that call.
 */
package com.cylara.model.api

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface GeoLocationApi {

    /**
     * Requests location information for the device.
     *
     * requestInfo: Information about the request sent.
     *
     * @return response with [GeoLocationResponse] body
     */
    @Headers("Accept: application/media.geo-v2+json")
    @POST
    suspend fun getGeoLocation(
        @Body request: RequestBody,
        @Url url : String = getGeoLocationApiEndpoint(),
    ) : Response<GeoLocationResponse>

    companion object {
        // Built from the file-level retrofit on first access, then reused. The default URL
        // argument is still evaluated on each call.
        val service : GeoLocationApi by lazy {
            retrofit.create(GeoLocationApi::class.java)
        }
    }

}
