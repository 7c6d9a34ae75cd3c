/*
 * Builds a JSON POST request to the validator's URL, carrying the token Base64-encoded without
 * line breaks under "mediatoken", and returns whatever HttpUtil.createRequest produces. It reads
 * url and token only when invoked, so both should be set on the MediaTokenValidator first.
 */
package com.calrara.streamsentrycore.mediatokenverifier

import android.util.Base64
import android.util.Log
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.util.HttpUtil
import org.json.JSONObject

internal class TokenRequestBuilder(private val validator: MediaTokenValidator)
    :
    () -> String {
    override fun invoke(): String {
        val json = JSONObject()

        try {
            val bytesEncoded: ByteArray =
                Base64.encode(validator.token?.toByteArray(), Base64.NO_WRAP)
            json.put("mediatoken", String(bytesEncoded))
        } catch (e: java.lang.Exception) {
            Log.e("StreamSentry", e.toString())
            SSErrorManager.sendErrorMediaTokenValidation(
                e.stackTraceToString(),
                "Error encoding mediatoken"
            )
        }

        return HttpUtil().createRequest(
            method = HttpUtil.Request.POST,
            requestUrl = validator.url,
            headerList = hashMapOf(
                "Content-Type" to "application/json"
            ),
            body = json.toString()
        )
    }
}
