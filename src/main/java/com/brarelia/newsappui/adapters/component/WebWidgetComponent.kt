/*
 * Wraps a WebView that loads one URL with JavaScript on and no cache, and sends any link the page
 * tries to open to the main activity instead of navigating to it. The outer class only forwards
 * bind, unbind, resume, pause and destroy to an inner component, which exists only above Jelly
 * Bean; otherwise all those calls do nothing. The inner component attaches its single web view to
 * each bound container, reloads the URL, and drives the progress header and visibility from page
 * callbacks. While the view is attached, destroy only sets a flag that the next unbind acts on.
 */
package com.brarelia.newsappui.adapters.component

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.removeFromParent
import com.brarelia.newsappui.R
import com.brarelia.newsappui.utils.ActivityStarter

/**
 * WebWidget with Component support.
 */
class WebWidgetComponent @JvmOverloads constructor(context: Context, url: String, @IdRes viewId: Int = 0)
    : Component<ViewGroup>(viewId, ViewGroup::class.java) {

    /**
     * True on API 17 and above; SDK_INT > JELLY_BEAN excludes API 16 itself.
     */
    private val enabled = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN

    /**
     * Stays null when enabled is false, which makes every forwarded call a no-op.
     */
    private var widgetComponent: WebWidgetComponentInner? = null

    init {
        if (enabled) {
            widgetComponent = WebWidgetComponentInner(context, url, viewId)
        }
    }

    override fun onBind(view: ViewGroup) {
        widgetComponent?.onBind(view)
    }

    override fun onUnbind(view: ViewGroup) {
        widgetComponent?.onUnbind(view)
    }


    fun resume() {
        widgetComponent?.resume()
    }

    fun pause() {
        widgetComponent?.pause()
    }

    fun destroy() {
        widgetComponent?.destroy()
    }

    /**
     * Hosts the web view of a [WebWidgetComponent]; links opened in it are sent to the main activity.
     */
    private inner class WebWidgetComponentInner(context: Context,
                                                val url: String,
                                                @IdRes viewId: Int):
            Component<ViewGroup>(viewId, ViewGroup::class.java) {
        /**
         * Set true by onPageStarted and false by onPageFinished.
         */
        var loading = false
        /**
         * Set by destroy while the web view is attached. It blocks further binds and makes the
         * next unbind destroy the view.
         */
        private var destroyOnNextUnbind = false
        /**
         * Looked up in each bound container and may be null, so the page callbacks update it only
         * through ?. calls.
         */
        var progressHeader: View? = null

        /**
         * Created on first access and reused for every bind, so the same WebView moves from one
         * container to the next.
         */
        private val webView: WebView by lazy {
            object : WebView(context) {

            }.apply {
                layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                settings.javaScriptEnabled = true
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                webViewClient = object : WebViewClient() {
                    // Returning true keeps the web view on its page; the clicked URL goes to the
                    // main activity under the key "id".
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        val bundle = Bundle()
                        bundle.putString("id", url)
                        ActivityStarter.startMainActivity(view.context, bundle)
                        return true
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        NBCLog.d("WebWidget", "LOADING: $url")
                        // The header stays visible until the page finishes or an error callback
                        // hides it.
                        progressHeader?.visibility = View.VISIBLE
                        loading = true
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        NBCLog.d("WebWidget", "FINISHED: $url")
                        progressHeader?.visibility = View.GONE
                        // Makes the view visible again in case an earlier error on a previous load
                        // hid it.
                        view.visibility = View.VISIBLE
                        loading = false

                        // back to wrap_content now that the page has loaded
                        layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        view.requestLayout()
                        view.postInvalidate()
                    }

                    // Hides both the progress header and the web view, so a failed page takes up
                    // no space.
                    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                        super.onReceivedError(view, errorCode, description, failingUrl)
                        NBCLog.d("WebWidget", "ERROR: $errorCode")
                        progressHeader?.visibility = View.GONE
                        view.visibility = View.GONE
                    }

                    @TargetApi(23)
                    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        NBCLog.d("WebWidget", "ERROR: Error code=${error?.errorCode} Description=${error?.description}")
                        progressHeader?.visibility = View.GONE
                        view.visibility = View.GONE
                    }

                    // HTTP error statuses, such as 404, are handled like load errors and also hide
                    // the view.
                    @TargetApi(21)
                    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                        super.onReceivedHttpError(view, request, errorResponse)
                        NBCLog.d("WebWidget", "ERROR: Status code=${errorResponse?.statusCode} Reason=${errorResponse?.reasonPhrase}")
                        progressHeader?.visibility = View.GONE
                        view.visibility = View.GONE
                    }
                }
            }
        }

        override fun onBind(view: ViewGroup) {
            // Once destroy has been deferred, binds do nothing, so the web view stays detached
            // until that pending destroy runs.
            if (!destroyOnNextUnbind) {
                progressHeader = view.findViewById(R.id.progressHeader)
                NBCLog.d("WebWidget", "BIND ${hashCode()}")
                // Detaches the web view from a previous container so it can be added to this one.
                if (webView.parent != view) {
                    webView.removeFromParent()
                }
                view.addView(webView)

                // start with the web view's current height; it is set back to
                // wrap_content once the page has finished loading
                webView.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, webView.height)
                // The height pinned above comes from webView.height, which is 0 before the view
                // has ever been laid out. A first bind therefore starts at zero height until
                // onPageFinished restores wrap_content. Resuming undoes the pause from the last
                // unbind.
                webView.onResume()

                // Load the URL for the WebWidget, posted so it runs later on the UI thread
                webView.post { webView.loadUrl(url) }
            }
        }

        override fun onUnbind(view: ViewGroup) {
            NBCLog.d("WebWidget", "UNBIND ${hashCode()}")
            // Detaching first lets the next bind add the view to another container, and the view
            // is paused while it is detached.
            webView.removeFromParent()
            webView.onPause()
            if (destroyOnNextUnbind) {
                // The pending destroy from destroy() runs here, after the view has left its
                // container.
                webView.destroy()
            }
        }

        fun resume() {
            webView.onResume()
        }

        fun pause() {
            webView.onPause()
        }

        fun destroy() {
            // No parent means the view is not bound, so it can be destroyed now; otherwise
            // destruction waits for onUnbind.
            if (webView.parent == null) {
                // We can destroy immediately, since we're not bound
                destroyOnNextUnbind = false
                webView.destroy()
            } else {
                destroyOnNextUnbind = true
                // webView.destroy() will be picked up on next unbind.
            }

        }
    }

}
