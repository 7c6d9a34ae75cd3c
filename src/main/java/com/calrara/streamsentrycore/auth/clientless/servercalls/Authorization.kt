/*
 * Sends a signed authorization GET for one resource on a worker thread and passes the response
 * string to a listener on the main thread. The URL carries the device ID hash, requestor, app ID
 * and the URL-encoded mrss, and the header is signed over the short path /authorize. Assign
 * context and completionListener before calling execute.
 */
package com.calrara.streamsentrycore.auth.clientless.servercalls

import android.content.Context
import android.os.AsyncTask
import android.provider.Settings
import android.util.Log
import com.calrara.streamsentrycore.auth.clientless.ClientlessApiObject
import com.calrara.streamsentrycore.util.HttpUtil
import java.net.URLEncoder
import java.util.HashMap

class Authorization : AsyncTask<String?, Void?, String?>(){
	interface CompletionListener {
		fun onFinished(result: String?)
	}

	lateinit var context: Context
	private var requestorId: String? = null
	private var mrss: String? = null
	private var serverURL: String? = null
	private var appId: String? = null
	private var clientlessApiObject: ClientlessApiObject? = null

	var completionListener: CompletionListener? = null

	override fun doInBackground(vararg params: String?): String? {
		// Any exception in building or sending the request, not only an encoding error, becomes a
		// fixed message string, and the listener receives it as the result.
		try {
			val deviceId: String = Settings.Secure.getString(
				context.contentResolver,
				Settings.Secure.ANDROID_ID
			)
			val resource ="/api/v1/authorize.json?deviceId=" + deviceId.hashCode() + "&requestor=" + requestorId + "&appId=" + appId + "&resource=" + URLEncoder.encode(
				mrss,"UTF-8"
			)
			val endpoint = "https://$serverURL$resource"
			val headers = HashMap<String, String>()
			headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
			val requestPath = "/authorize"
			val create_headers = CreateHeaders()
			headers["Authorization"] = create_headers.buildHeaderString(
				clientlessApiObject,
				"GET",
				requestPath
			)
			return HttpUtil().createRequest(HttpUtil.Request.GET, endpoint, headers, "")
		} catch (e: Exception) {
			return "problem interacting with validator service"
		}
	}

	override fun onPostExecute(result: String?) {
		super.onPostExecute(result)
		try {
			// A null listener makes the !! throw here, and the catch only logs it, so the result
			// is lost.
			completionListener!!.onFinished(result)
		} catch (e: Exception) {
			Log.e("StreamSentry", e.toString())
		}
	}
}
