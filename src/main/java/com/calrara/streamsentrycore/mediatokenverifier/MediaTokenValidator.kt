package com.calrara.streamsentrycore.mediatokenverifier

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

internal class MediaTokenValidator(val token: String?, val url: String) {

    /**
     * Mutable holder for one validation outcome; status and message may be null when no detail is
     * given.
     */
    internal data class Response(
        var valid: Boolean,
        var status: String?,
        var message: String?
    )

    internal data class Data(val token: String, val guid: String, val mediaUrl: String, val mvpd: String)

    companion object {
        /** The validator service's address. */
        var url: String = ""

        private val executor = Executors.newCachedThreadPool()

        /** Posts the token to the validator off the main thread; onFinished gets the raw answer on the main thread. */
        fun validate(data: Data, onFinished: (String?, Data) -> Unit) {
            val request = TokenRequestBuilder(MediaTokenValidator(data.token, url))
            executor.execute {
                val response = request()
                Handler(Looper.getMainLooper()).post { ValidateCallback { onFinished(it, data) }(response) }
            }
        }
    }
}
