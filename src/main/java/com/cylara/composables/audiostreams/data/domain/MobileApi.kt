/*
 * Holds the latest listen and live-video Retrofit calls, replaced on each fetch.
 */
package com.cylara.composables.audiostreams.data.domain

import retrofit2.Call

internal object MobileApi {
    var listenCall: Call<*>? = null

    var liveVideoCall: Call<*>? = null
}
