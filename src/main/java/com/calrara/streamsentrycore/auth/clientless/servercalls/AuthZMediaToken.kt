/*
 * Sends a signed GET on a worker thread to request a media token for one resource, then hands the
 * raw response string to a listener on the main thread. doInBackground builds the URL from the
 * device ID hash, requestor, app ID and the URL-encoded mrss. It adds an Authorization header from
 * CreateHeaders and sends the request through HttpUtil, and onPostExecute forwards the result.
 * Assign context and completionListener before calling execute.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.util.HttpUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

class AuthZMediaToken : AsyncTask<String?, Void?, String?>() {
    interface CompletionListener {
        fun onFinished(result: String?)
    }

    private var serverURL: String? = null
    private var clientlessApiObject : ClientlessApiObject? = null
    private var requestorId: String? = null
    private var mrss: String? = null
    private var appId: String? = null

    lateinit var context: Context

    var completionListener: CompletionListener? = null

    /**
     * The execute params are not read. If UTF-8 encoding throws, the error is logged and a fixed
     * message string is returned, and the listener receives it like any normal response.
     */
    override fun doInBackground(vararg params: String?): String {
        try {
            val deviceId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                // The device ID is sent as the decimal Int hash of the ANDROID_ID string, which
                // can be negative, rather than as the ID itself.
                val resource = "/api/v1/tokens/media.json?deviceId=" + deviceId.hashCode() + "&requestor=" + requestorId + "&appId=" + appId + "&resource=" + URLEncoder.encode(mrss,"UTF-8")
                val endpoint = "https://$serverURL$resource"
                val obj = HttpUtil()
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
                val requestPath = "/tokens/media"
                val create_headers = CreateHeaders()
                headers["Authorization"] = create_headers.buildHeaderString(clientlessApiObject, "GET", requestPath)
                return obj.createRequest(HttpUtil.Request.GET, endpoint, headers, "")
        } catch (e: UnsupportedEncodingException) {
            Log.e("StreamSentry", e.toString())
        }
        return "problem fetching encoding for endpoint url"
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        try {
            completionListener!!.onFinished(result)
        }catch (e: Exception ) {
            Log.e("StreamSentry", e.toString())
        }
    }
}
