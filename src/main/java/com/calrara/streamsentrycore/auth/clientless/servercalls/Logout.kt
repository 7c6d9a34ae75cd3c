/*
 * Sends a signed DELETE on a worker thread to log the device out and passes the response string to
 * a listener on the main thread. The URL carries the device ID hash, requestor and app ID, and the
 * signature covers the method DELETE and the path /logout. Assign context and completionListener
 * before calling execute.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.util.HttpUtil
import java.util.HashMap

class Logout : AsyncTask<String?, Void?, String?>(){
    interface CompletionListener {
        fun onFinished(result: String)
    }

    private var requestorId: String? = null
    private var appId: String?  = null
    private var serverURL: String?  = null
    private var clientlessApiObject: ClientlessApiObject? = null

    lateinit var context: Context

    var completionListener: CompletionListener? = null

    override fun doInBackground(vararg params: String?): String?{
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID)
        val resource = "/api/v1/logout.json?deviceId=" + deviceId.hashCode() + "&requestor=" + requestorId + "&appId=" + appId
        val endpoint = "https://$serverURL$resource"
        val headers = HashMap<String, String?>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
        val requestPath = "/logout"
        val create_headers = CreateHeaders()
        // Both the signed method and the request method are DELETE; if only one is changed, the
        // header names a different method than the one the request sends.
        headers["Authorization"] = create_headers.buildHeaderString(clientlessApiObject, "DELETE", requestPath)
        return HttpUtil().createRequest(HttpUtil.Request.DELETE, endpoint, headers, "")
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        try {
            // A null result is passed on as an empty string; a missing listener is only logged.
            completionListener!!.onFinished(result.orEmpty())
        }catch (e: Exception ) {
            Log.e("StreamSentry", e.toString())
        }
    }

}
