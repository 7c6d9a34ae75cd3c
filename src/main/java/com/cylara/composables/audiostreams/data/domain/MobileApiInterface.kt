/*
 * Declares the Retrofit calls for live video data, keyed by pid on the base URL, and for listen
 * data.
 */
package com.cylara.composables.audiostreams.data.domain

import com.cylara.composables.audiostreams.ui.models.ListenResponse
import com.cylara.model.structures.LiveVideo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

internal interface MobileApiInterface {

    @GET("video/{pid}")
    fun getLiveVideoData(@Path("pid") pid: String):
            Call<LiveVideo>

    @GET
    fun getListenData(@Url url: String = getListenQuery()):
            Call<ListenResponse>
}
