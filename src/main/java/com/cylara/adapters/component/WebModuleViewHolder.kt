/*
 * Shows a web module as a WebView tile with a progress header and a related-content container.
 * bind hides the whole tile when there is no URL; otherwise it posts the page load. The client
 * swaps the progress header and the WebView on page start and finish, and it hides the tile on
 * main-frame failures. resume, pause and destroy reach the WebView through itemView, so they do
 * nothing before bind.
 */
package com.cylara.adapters.component

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout

import com.cylara.R
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.WebModule
import com.cylara.views.RelatedContentContainer
import com.cylara.web.NBCWebViewClient

/**
 * The list item id comes from the module's hash code.
 */
class WebModuleViewHolder(private val webModule: WebModule, private val listener: NBCWebViewClient.Listener) : ComponentItem(webModule.hashCode().toLong(), 0, R.layout.cover_webwidget), ComponentBinding, LifeCycleComponent {

    var itemView: View? = null

    private fun getWebView(): WebView? {
        return itemView?.findViewById(R.id.web_view)
    }

    override fun bind(view: View) {
        itemView = view
        val webView = view.findViewById<WebView>(R.id.web_view)
        setupWebClient(webView)
        webModule.url?.let {
            view.visibility = View.VISIBLE
            // The posted block looks the WebView up again through itemView, so it loads into
            // whichever view is bound when it runs.
            webView.post {
                getWebView()?.loadUrl(it)
                // The WebView stays hidden behind the progress header until onPageFinished shows
                // it.
                getWebView()?.visibility = View.GONE
                itemView?.findViewById<LinearLayout>(R.id.progressHeader)?.visibility = View.VISIBLE
            }
        }?: run{
            view.visibility = View.GONE
        }
        // A null item list is passed through as null; otherwise null entries are dropped.
        view.findViewById<RelatedContentContainer>(R.id.related_content_container).bind(webModule.items?.filterNotNull())
    }

    private fun setupWebClient(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        val webViewClient = object : NBCWebViewClient(listener) {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Uses the WebView captured in setupWebClient, not the callback's view argument.
                webView.visibility = View.GONE
                itemView?.findViewById<LinearLayout>(R.id.progressHeader)?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Here webView names the bound root view; the progress header and the WebView are
                // both found inside it.
                itemView?.let{ webView ->
                    webView.findViewById<LinearLayout>(R.id.progressHeader).visibility = View.GONE
                    webView.findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                NBCLog.d("WebWidget", "ERROR: Error=" + error)
                request?.let {
                    // Only a main-frame failure hides the tile; failed subresources are only
                    // logged.
                    if(it.isForMainFrame) {
                        itemView?.visibility = View.GONE
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                NBCLog.d("WebWidget", "ERROR: Status code=" + errorResponse?.statusCode
                        + " Reason=" + errorResponse?.reasonPhrase)
                request?.let {
                    if(it.isForMainFrame) {
                        itemView?.visibility = View.GONE
                    }
                }
            }

            // This older overload only logs the error code and leaves the tile visible.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                NBCLog.d("WebWidget", "ERROR: $errorCode")
            }
        }
        webView.webViewClient = webViewClient
    }

    override fun resume() {
        super.resume()
        val webView = getWebView()
        if (webView != null) {
            webView.onResume()
            // resumeTimers acts on all WebViews in the process, not just this one.
            webView.resumeTimers()
        }
    }

    override fun pause() {
        super.pause()
        val webView = getWebView()
        if (webView != null) {
            webView.onPause()
        }
    }

    override fun destroy() {
        super.destroy()
        // Destroys the WebView while itemView still references it.
        getWebView()?.let { webView: WebView ->
            webView.destroy()
        }
    }
}
