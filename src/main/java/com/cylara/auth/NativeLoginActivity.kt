/*
 * Shows a web sign-in page inside a Compose screen and closes it once the page navigates to the
 * app's redirect URI. onCreate builds a scaffold whose back action finishes the activity and
 * embeds a WebView that loads the URL from the "url" intent extra. Every navigation passes through
 * loginWebViewClient. A URL containing the redirect_uri string calls
 * StreamSentryClient.completeAuthentication() and finishes; any other URL loads normally.
 * Certificate errors show a popup whose callback cancels the load and finishes.
 */
package com.cylara.auth

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.setContent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.amazon.android.Kiwi
import com.cylara.R
import com.cylara.activities.BaseComponentActivity
import com.cylara.auth.composables.MvpdScaffold
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.PopupUtils
import com.cylara.video.StreamSentryClient

class NativeLoginActivity : BaseComponentActivity() {
    private val TAG = "NativeLoginActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Kiwi.onCreate is called before super.onCreate.
        Kiwi.onCreate(this, true)

        super.onCreate(savedInstanceState)
        setContent {
            val toolbarText = stringResource(id = R.string.live_video_login_title)
            MvpdScaffold(toolbarText = toolbarText, handleBackClick = { finish() }) { _ ->
                val loginUrl = intent.getStringExtra("url") ?: ""
                // factory creates the WebView once and loads the login URL there, so later
                // recompositions do not reload the page.
                AndroidView(
                    factory = {
                        WebView(it).apply {
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            with(settings) {
                                javaScriptEnabled = true
                                javaScriptCanOpenWindowsAutomatically = true
                                domStorageEnabled = true
                                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                            }
                            // Property initializers run when the activity is constructed, before
                            // onCreate, so loginWebViewClient is already set here even though it
                            // is declared below.
                            webViewClient = loginWebViewClient
                            NBCLog.i(TAG, "Load login url: $loginUrl")
                            loadUrl(loginUrl)
                        }
                    }
                )
            }
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads apply the same redirect check, so the redirect is
     * caught whichever one the WebView calls. Returning true stops the WebView from loading the
     * URL.
     */
    private val loginWebViewClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            NBCLog.i(TAG, "Loading URL: $url")
            // A null URL makes the safe-call chain yield null, and null == true is false, so the
            // URL loads normally.
            if (url?.contains(getString(R.string.redirect_uri)) == true) {
                StreamSentryClient.completeAuthentication()
                finish()
                return true
            }
            return false
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            NBCLog.i(TAG, "Loading URL: ${request?.url}")
            if (request?.url?.toString()?.contains(getString(R.string.redirect_uri)) == true) {
                StreamSentryClient.completeAuthentication()
                finish()
                return true
            }
            return false
        }

        // The load stays pending until the popup's callback runs, which cancels it and then closes
        // the screen.
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Log.i(TAG, "SSL certificate error.")
            PopupUtils.showMessage(this@NativeLoginActivity,
                "SSL Error",
                getString(R.string.notification_error_ssl_cert_invalid)) {
                handler.cancel()
                finish()
            }
        }

        // Only logs the URL before delegating to the default behaviour.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            NBCLog.i(TAG, "Page started: $url")
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            NBCLog.i(TAG, "Page loaded: $url")
            super.onPageFinished(view, url)
        }
    }
}
