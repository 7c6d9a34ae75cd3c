/*
 * Resolves HTTP redirects one hop at a time. The public entry starts a recursive walk at depth
 * zero, and each step opens a connection with automatic redirects turned off. A 301 or 302 yields
 * its Location header, which is either returned or followed again. Any failure is reported as
 * non-fatal and returns the URL that step was given. The Rx wrapper runs the same blocking lookup
 * on the IO scheduler.
 */
package com.cylara.utils

import com.cylara.injection.AppModule
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import rx.Single
import rx.schedulers.Schedulers

object NetworkUtils {
    fun getRedirectedUrl(urlString: String, getFinal: Boolean): String {
        return getRedirectedUrl(urlString, getFinal, 0)
    }

    private fun getRedirectedUrl(inputUrl: String, getFinal: Boolean, counter: Int): String {
        val crashManager = AppModule.crashManager
        var inputStream: InputStream? = null

        return try {
            val url = URL(inputUrl)
            val conn = url.openConnection() as HttpURLConnection

            // With automatic following off, the 3xx status and its Location header stay visible to
            // the checks below.
            conn.instanceFollowRedirects = false

            conn.setRequestProperty("User-Agent", DeviceInfoUtils.userAgent)
            conn.connect()

            inputStream = conn.inputStream

            if (conn.responseCode == HttpURLConnection.HTTP_MOVED_PERM
                || conn.responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

                val redirectedUrl = conn.getHeaderField("Location")

                // Recursion stops at counter 9: a chain starting at 0 makes at most ten requests,
                // and the tenth Location is returned without being opened.
                if (getFinal && counter < 9) {
                    getRedirectedUrl(redirectedUrl, true, counter + 1)
                } else {
                    // A missing Location header throws here, and the catch then returns inputUrl
                    // instead.
                    redirectedUrl!!
                }

            } else {
                inputUrl
            }
        } catch (ex: Exception) {
            crashManager.reportNonfatal(ex, "getRedirectedUrl: $inputUrl")
            inputUrl
        } finally {
            IOUtils.closeQuietly(inputStream)
        }
    }

    fun rxGetRedirectedUrl(url: String, getFinal: Boolean = false): rx.Single<String> {
        return rx.Single.create<String> { emitter ->
            emitter.onSuccess(getRedirectedUrl(url, getFinal))
        }.subscribeOn(Schedulers.io())
    }
}
