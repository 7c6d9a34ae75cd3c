/*
 * Requests the authentication token with a signed GET on a worker thread, then routes the outcome
 * to one of two listener callbacks on the main thread. doInBackground stores the full URL in
 * regCodeUrl and sends through the httpUtil field. onPostExecute reads lastResponseCode back from
 * that field: a 2xx code with a non-empty body goes to onSuccess. Any other outcome goes to
 * onError with a message built from the code, the URL and the body. Assign context and
 * completionListener before calling execute.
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

class CheckAuthentication : AsyncTask<String?, Void?, String?>() {
    interface CompletionListener {
        fun onSuccess(result: String)
        fun onError(error: String)
    }

    private var requestorId: String? = null
    private var appId: String? = null
    private var serverURL: String? = null
    private var regCodeUrl: String? = null
    private var clientlessApiObject: ClientlessApiObject? = null

    lateinit var context: Context

    var completionListener: CompletionListener? = null

    /**
     * onPostExecute reads lastResponseCode from this same instance, so the request has to go
     * through it and not through a fresh HttpUtil.
     */
    var httpUtil: HttpUtil = HttpUtil()

    override fun doInBackground(vararg params: String?): String? {
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        regCodeUrl = "https://" + serverURL + "/api/v1/tokens/authn.json?deviceId=" + deviceId.hashCode() + "&requestor=" + requestorId + "&appId=" + appId
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
        val requestPath = "/tokens/authn"
        val create_headers = CreateHeaders()
        headers["Authorization"] = create_headers.buildHeaderString(clientlessApiObject, "GET", requestPath)
        return httpUtil.createRequest(HttpUtil.Request.GET, regCodeUrl, headers, "")
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Success needs both a code in 200..299 and a non-empty body; a 204 with an empty body,
        // for example, goes to onError.
        if (isResponseHttpSuccess(httpUtil.lastResponseCode!!) && !TextUtils.isEmpty(result)) {
            try {
                result?.let { completionListener!!.onSuccess(it) }!!
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("StreamSentry", e.toString())
            }
        } else {
            // This branch has no try, so an exception thrown here or by the listener propagates
            // instead of being logged.
            completionListener!!.onError(getFormattedError(result!!)!!)
        }
    }

    /**
     * Joins the status code, the request URL and the body into one line; with code 401 and an
     * empty body, the text ends with ", Message : null".
     */
    private fun getFormattedError(result: String?): String? {
        return String.format("Adobe Error: Error Code: %s", errorCode)!! + String.format(
            ", URL=%s",
            regCodeUrl
        )!! + String.format(", Message : %s", getResult(result))
    }

    private fun getResult(result: String?): String? {
        return if (!TextUtils.isEmpty(result)) result else "null"
    }

    private val errorCode: String
        private get() = java.lang.String.valueOf(httpUtil.lastResponseCode)

    private fun isResponseHttpSuccess(code: Int): Boolean {
        return code in 200..299
    }
}
