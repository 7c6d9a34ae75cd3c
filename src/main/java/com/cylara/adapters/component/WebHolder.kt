/*
 * Hosts a web page inside a cover module: bind wires a custom WebView client, sizes the view from
 * a stored or placeholder height, and loads the module URL. Page callbacks drive visibility. A
 * load start shows the progress header and hides the page. A finished load measures the page
 * height through JavaScript, stores it in the module, and reveals the page and its related
 * content. A main-frame error hides the whole widget. The holder also forwards lifecycle pause,
 * resume and destroy to the WebView.
 */
package com.cylara.adapters.component

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import com.cylara.R
import com.cylara.databinding.CoverWebwidgetBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.WebModule
import com.cylara.views.setGone
import com.cylara.views.setInvisible
import com.cylara.web.NBCWebViewClient

class WebHolder(
    private val webModule: WebModule,
    private val listener: NBCWebViewClient.Listener
) : ComponentItem(webModule.hashCode().toLong(), 0L, R.layout.cover_webwidget), ComponentBinding, LifeCycleComponent {

    private var binding: CoverWebwidgetBinding? = null

    private fun handleError(code: Int?, description: String?, url: String?) {
        NBCLog.d("WebWidget", "ERROR while loading url $url code=$code description=$description")
        AppModule.crashManager.reportNonfatal(Throwable("Failed to load embedded web view on cover"), "$url $code $description")
        binding?.main?.setGone(true)
    }

    private fun setupVisibility(hideContent: Boolean, hideRelatedContent: Boolean) {
        binding?.let { binding ->
            if (!hideContent) {
                binding.webView.layoutParams.height = webModule.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
            }
            binding.webView.setInvisible(hideContent)
            // Related content stays gone when the item list is null, empty or all null (the !=
            // false check treats null as empty), or when the caller asks to hide it.
            binding.relatedContentContainer.setGone(webModule.items?.filterNotNull()?.isEmpty() != false || hideRelatedContent)
            binding.progressHeader.setGone(!hideContent)
        }
    }

    private fun setupVisibilityForRequest() {
        // While loading, related content is hidden only if no page height has been measured yet,
        // so reloading an already sized page keeps it in place.
        setupVisibility(hideContent = true, hideRelatedContent = webModule.height == null)
    }

    private fun setupVisibilityForResponse() {
        setupVisibility(hideContent = false, hideRelatedContent = false)
    }

    private fun setupWebClient() {
        binding?.webView?.apply {
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false

            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            webViewClient = object : NBCWebViewClient(listener) {
                private var urlFinished = ""

                override fun onPageFinished(view: WebView?, url: String?) {
                    // onPageFinished can fire more than once for one URL; urlFinished lets only
                    // the first call measure and reveal, and onPageStarted resets it.
                    if (urlFinished != url && null != url) {
                        urlFinished = url

                        view?.evaluateJavascript("(function() { return document.body.scrollHeight; })();") {
                            // scrollHeight is in CSS pixels, so it is scaled by display density
                            // into view pixels, e.g. 400 at density 2.0 gives 800; a non-numeric
                            // result leaves the stored height unchanged, but the content is still
                            // revealed.
                            it?.toIntOrNull()?.times(AppModule.resources.displayMetrics.density)?.toInt()?.let { height ->
                                webModule.height = height
                            }
                            setupVisibilityForResponse()
                        }

                        super.onPageFinished(view, url)
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    urlFinished = ""
                    super.onPageStarted(view, url, favicon)
                    setupVisibilityForRequest()
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    // Failures of subresources such as images are ignored; only a failed main
                    // document hides the widget and reports a nonfatal.
                    if (request?.isForMainFrame == true) {
                        handleError(
                            error?.errorCode,
                            error?.description.toString(),
                            request.url.toString()
                        )
                    }
                }

                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                    super.onReceivedHttpError(view, request, errorResponse)
                    if (request?.isForMainFrame == true) {
                        handleError(
                            errorResponse?.statusCode,
                            errorResponse?.reasonPhrase,
                            request.url.toString()
                        )
                    }
                }
            }
        }
    }

    override fun bind(view: View) {
        binding = CoverWebwidgetBinding.bind(view)

        setupWebClient()

        binding?.also {
            it.main.setGone(webModule.url == null)

            if (webModule.url == null) {
                return
            }

            // A height measured on an earlier load is reused; otherwise the view starts at the
            // progress placeholder height until the page is measured.
            it.webView.layoutParams.height =
                webModule.height ?: view.context.resources.getDimension(R.dimen.webwidget_progress_height).toInt()

            it.relatedContentContainer.bind(webModule.items?.filterNotNull())

            it.webView.apply {
                stopLoading()
                loadUrl(webModule.url)
            }

            setupVisibilityForRequest()
        }
    }

    override fun destroy() {
        binding?.webView?.destroy()
        // Clearing binding turns later pause, resume and visibility calls into no-ops, since they
        // all go through binding?.
        binding = null

        super.destroy()
    }

    override fun pause() {
        super.pause()
        binding?.webView?.onPause()
    }

    override fun resume() {
        super.resume()
        binding?.webView?.onResume()
    }
}
