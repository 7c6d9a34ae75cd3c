/*
 * Sends a signed form POST asking to preauthorize a list of resources on a worker thread, and
 * passes any non-empty response to a listener. doInBackground joins resources into one
 * comma-separated value. It puts that value in the body with the device hash, device type, app ID
 * and requestor, then posts through httpUtil. Assign context, httpUtil, resources and
 * completionListener before calling execute, because reading an unset lateinit field throws.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.text.TextUtils
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.util.HttpUtil
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

class PreAuthorize : AsyncTask<String?, Void?, String?>() {
    interface CompletionListener {
        fun onSuccess(result: String)
    }

    private var requestorId: String? = null
    private var appId: String? = null
    private var serverURL: String? = null
    private var regCodeUrl: String? = null
    private var clientlessApiObject: ClientlessApiObject? = null

    lateinit var context: Context
    lateinit var httpUtil: HttpUtil
    lateinit var resources: ArrayList<String>

    var completionListener: CompletionListener? = null

    override fun doInBackground(vararg params: String?): String? {
        val deviceId: String = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        // toArray(params) uses the params array when it is large enough. With no execute params
        // and resources [a, b], Arrays.toString gives "[a, b]", and stripping the brackets leaves
        // "a, b". Brackets inside resource names are stripped too.
        val param = Arrays.toString(resources.toArray(params))!!.replace("[", "").replace("]", "")
        regCodeUrl = "https://" + serverURL + "/api/v1/preauthorize.json?&requestor=" + requestorId

        val keys = ArrayList<String?>()
        val values = ArrayList<String?>()

        keys.add("deviceId")
        values.add(deviceId.hashCode().toString())

        keys.add("deviceType")
        values.add(clientlessApiObject!!.deviceType)

        keys.add("appId")
        values.add(appId)

        keys.add("resquestor")
        values.add(requestorId)

        keys.add("resource")
        values.add(param)

        val body: String = httpUtil.createPostBodyFromLists(keys, values)!!
        val headers = HashMap<String, String?>()
        headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"

        headers["Authorization"] = CreateHeaders().buildHeaderString(clientlessApiObject, "POST", String.format("/api/v1/preauthorize/", requestorId) )
        return httpUtil.createRequest(HttpUtil.Request.POST, regCodeUrl, headers, body)

    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // An empty or null response produces no callback at all, because the listener has no error
        // method.
        if (!TextUtils.isEmpty(result))
            completionListener!!.onSuccess(result.orEmpty())
    }
}
