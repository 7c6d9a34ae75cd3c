/*
 * Fetches user metadata with a signed GET on a worker thread and routes the result to onSuccess or
 * onError on the main thread. The request URL is kept in regCodeUrl for error messages. The
 * httpUtil field is shared so that onPostExecute can read lastResponseCode from the same instance
 * that sent the request. Assign context and completionListener before calling execute.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.util.HttpUtil
import java.util.HashMap

class UserMetadata : AsyncTask<String?, Void?, String?>() {
    interface CompletionListener {
        fun onSuccess(result: String)
        fun onError(result: String)
    }

    private var requestorId: String?  = null
    private var appId: String?  = null
    private var serverURL: String? = null

    private var regCodeUrl: String? = null
    private var clientlessApiObject: ClientlessApiObject? = null

    lateinit var context: Context

    var completionListener: CompletionListener? = null

    var httpUtil: HttpUtil = HttpUtil()

    override fun doInBackground(vararg params: String?): String? {
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        regCodeUrl = "https://" + serverURL + "/api/v1/tokens/usermetadata.json?deviceId=" + deviceId.hashCode() + "&requestor=" + requestorId + "&appId=" + appId
        val headers = HashMap<String, String?>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
        val requestPath = "/tokens/usermetadata"
        val create_headers = CreateHeaders()
        headers["Authorization"] = create_headers.buildHeaderString(clientlessApiObject, "GET", requestPath)
        return httpUtil.createRequest(HttpUtil.Request.GET, regCodeUrl, headers, "")
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Only an exact 200 counts as success, not any 2xx code, so a 201 or an empty body goes to
        // onError.
        if (httpUtil.lastResponseCode == 200 && !TextUtils.isEmpty(result)) {
            try {
                // The let returns Unit for a non-null result, so the outer !! passes. A null
                // listener throws inside the try and is only logged.
                result?.let { completionListener!!.onSuccess(it) }!!
            } catch (e: Exception) {
                Log.e("StreamSentry", e.toString())
            }
        } else {
            // The message always holds the code and the URL, and the body is appended only when it
            // is non-empty; code 500 with an empty body yields just the code and the URL.
            var formattedErrorMessage =
                String.format("Adobe Error : Error Code : %s", httpUtil.lastResponseCode) +
                        String.format(", URL = %s", regCodeUrl)
            if (!TextUtils.isEmpty(result)) {
                formattedErrorMessage += String.format(", Message : %s", result)
            }
            completionListener!!.onError(formattedErrorMessage)
        }
    }
}
