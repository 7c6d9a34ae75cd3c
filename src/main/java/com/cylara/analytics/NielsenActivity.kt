package com.cylara.analytics

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.cylara.R
import com.cylara.injection.AppModule

/**
 * Shows the audience-measurement opt-out page. The page ends by navigating to a URL of the SDK's
 * own scheme, which carries the user's choice back to the SDK, and the screen closes.
 */
class NielsenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nielsen)
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith(OPT_OUT_SCHEME)) {
                    AppModule.eventTracker.nielsenUserOptOut(url)
                    finish()
                    return true
                }
                return false
            }
        }
        webView.loadUrl(AppModule.eventTracker.nielsenOptOutUrl)
    }

    companion object {
        private const val OPT_OUT_SCHEME = "nielsenappsdk://"
    }
}
