/*
 * DPIMListAsync fetches the list with a GET off the main thread and writes a non-empty body to
 * dpim.json in the app's files directory. It then parses the body on the main thread into MVPD
 * objects and an error-code map. The listener receives whatever was parsed before any failure
 * (empty otherwise) and the file's path, and each parse failure is also reported to SSErrorManager
 * with the raw body.
 */
package com.calrara.streamsentrycore.auth

import android.content.Context
import android.os.AsyncTask
import com.calrara.streamsentrycore.error.SSErrorManager
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.calrara.streamsentrycore.util.HttpUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

/**
 * Loads the TV-provider list (DPIM): {"mvpds": [MVPD...], "errorMapping": {code: {errorType, ...}}}.
 */
class MVPDListProvider {
    class DPIMListAsync(private val context: Context, private val url: String, private val listener: CompletionListener) :
        AsyncTask<Void?, Void?, String>() {
        interface CompletionListener {
            fun onFinished(result: ArrayList<*>, adobeErrorMapping: HashMap<*, *>, filePath: String)
        }

        private val file = File(context.filesDir, "dpim.json")

        override fun doInBackground(vararg params: Void?): String {
            val body = HttpUtil().createRequest(HttpUtil.Request.GET, url, emptyMap(), "")
            // An empty body keeps any earlier file, so the path passed on may hold older data or
            // may not exist yet.
            if (body.isNotEmpty()) file.writeText(body)
            return body
        }

        override fun onPostExecute(result: String) {
            val mvpds = ArrayList<MVPD>()
            val mapping = HashMap<Any, Any>()
            try {
                val json = Gson().fromJson(result, JsonObject::class.java)
                json.getAsJsonArray("mvpds")?.forEach { mvpds.add(Gson().fromJson(it, MVPD::class.java)) }
                // Read as a raw HashMap, so nested error objects arrive as maps and their numbers
                // as doubles.
                json.getAsJsonObject("errorMapping")?.let { mapping.putAll(Gson().fromJson(it, HashMap::class.java) as Map<Any, Any>) }
            } catch (e: Exception) {
                SSErrorManager.sendErrorDPIMMvpdList(e.stackTraceToString(), url, "DPIM list not loaded: $result", StreamSentryShared.SSErrorContentType.Unknown)
            }
            listener.onFinished(mvpds, mapping, file.path)
        }
    }
}
