package com.calrara.streamsentrycore.util

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Blocking HTTP calls; run off the main thread. lastResponseCode is the status of the last request.
 */
class HttpUtil {
    enum class Request { GET, POST, DELETE }

    var lastResponseCode: Int? = null

    /** Returns the response body (the error body for a failure status), or "" when no answer came. */
    fun createRequest(method: Request, requestUrl: String?, headerList: Map<String, String?>, body: String): String {
        lastResponseCode = null
        return try {
            val connection = URL(requestUrl).openConnection() as HttpURLConnection
            connection.requestMethod = method.name
            headerList.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (body.isNotEmpty()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            lastResponseCode = connection.responseCode
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            stream?.bufferedReader()?.use { it.readText() } ?: ""
        } catch (e: IOException) {
            ""
        }
    }

    /** Form body: keys and values are paired by index, values URL-encoded. */
    fun createPostBodyFromLists(keys: ArrayList<String?>, values: ArrayList<String?>): String? =
        keys.indices.joinToString("&") { "${keys[it]}=${URLEncoder.encode(values[it] ?: "", "UTF-8")}" }
}
