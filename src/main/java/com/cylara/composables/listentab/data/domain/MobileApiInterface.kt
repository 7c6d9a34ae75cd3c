/*
 * Declares Retrofit GET endpoints for listen and live video data, each returned as an unexecuted
 * call.
 */
package com.cylara.composables.listentab.data.domain

import com.cylara.composables.listentab.ui.models.ListenResponse
import com.cylara.model.structures.LiveVideo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

interface MobileApiInterface {

    @GET
    fun getListenData(@Url url: String = getListenQuery()): Call<ListenResponse>

    @GET("video/{pid}")
    fun getLiveVideoData(
        @Path("pid") pid: String
    ): Call<LiveVideo?>
}
