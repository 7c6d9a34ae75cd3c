/*
 * Shared slots holding the latest listen and live-video calls, reassigned on every fetch.
 */
package com.cylara.composables.listentab.data.domain

import retrofit2.Call

object MobileApi {
    var listenCall: Call<*>? = null
    var liveVideoCall: Call<*>? = null
}
