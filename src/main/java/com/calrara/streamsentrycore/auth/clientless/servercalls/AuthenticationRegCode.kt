/*
 * Requests a registration code with a signed form POST on a worker thread and passes the response
 * string to a listener on the main thread. doInBackground fills parallel key and value lists and
 * has HttpUtil turn them into a form body. It signs the request with CreateHeaders, using
 * signatureUri formatted with requestorId, and posts to serverURL plus the endpoint field. Assign
 * context and completionListener before calling execute.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.util.HttpUtil
import java.util.ArrayList
import java.util.HashMap

class AuthenticationRegCode : AsyncTask<String?, Void?, String?>() {
    interface CompletionListener {
        fun onFinished(result: String)
    }

    private var serverURL:  String? = null
    private var signatureUri: String? = null
    private var requestorId: String? = null
    private var deviceType:  String? = null
    private var activationURL:  String? = null
    private var appId:  String? = null
    private var clientlessApiObject: ClientlessApiObject? = null
    private var endpoint: String? = null

    lateinit var context: Context

    var completionListener: CompletionListener? = null

    override fun doInBackground(vararg params: String?): String? {
        // This local endpoint hides the field of the same name; this.endpoint supplies only the
        // path that is appended to the host.
        val endpoint = "https://$serverURL${this.endpoint}"
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID)

        // Keys and values are matched by index, so every add to one list needs its partner added
        // to the other in the same order.
        val keys = ArrayList<String?>()
        val values = ArrayList<String?>()

        keys.add("deviceId")
        values.add(deviceId.hashCode().toString())

        keys.add("deviceType")
        values.add(deviceType)

        keys.add("appId")
        values.add(appId)

        keys.add("registrationURL")
        values.add(activationURL)

        keys.add("ttl")
        values.add("3600")

        val body: String = HttpUtil().createPostBodyFromLists(keys, values)!!
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"

        // signatureUri is used as a format pattern that receives requestorId; with a pattern such
        // as /reg/%s and requestor abc, the signed path would be /reg/abc.
        headers["Authorization"] = CreateHeaders().buildHeaderString(clientlessApiObject, "POST", String.format(signatureUri!!, requestorId))
        return HttpUtil().createRequest(HttpUtil.Request.POST, endpoint, headers, body)

    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        try {
                // A null result is passed on as an empty string. If the call throws, including
                // when no listener is set, the stack trace and the result are logged and sent to
                // SSErrorManager.
                completionListener!!.onFinished(result.orEmpty())
        }catch (e: Exception ) {
            Log.e("StreamSentry", e.toString())
            SSErrorManager.sendErrorAuthRegCode( e.stackTraceToString(), result.orEmpty())
        }
    }
}
