/*
 * Answers WebView requests whose URL scheme is WEB_WIDGET_SCHEME with an in-memory HTML page
 * expanded from the item given to setWidgetItem, and sends every other request to the parent
 * client. setWidgetItem must be called before such a URL loads, or the request falls through to
 * the parent.
 */
package com.brarelia.newsappui.web

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.neomodel.model.NewsItem
import com.brarelia.newsappui.R
import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException

class WidgetWebViewClient(context: Context) : NBCWebViewClient(context) {

    /**
     * While null, widget-scheme requests are not intercepted.
     */
    private var widgetItem: NewsItem? = null

    fun setWidgetItem(widgetItem: NewsItem?) {
        this.widgetItem = widgetItem
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        val uri = Uri.parse(url)

        var response: WebResourceResponse?

        // Widget-scheme requests are answered with the widget's expanded HTML template
        if (uri.scheme.equals(WEB_WIDGET_SCHEME) && widgetItem != null) {
            // A null view or context passes an empty template asset path.
            val html = templateExpander.expandWidget(widgetItem!!, view?.context?.getString(R.string.template_asset_path) ?: "")

            try {
                val inputStream = ByteArrayInputStream(html?.toByteArray(charset("UTF-8")))
                response = WebResourceResponse("text/html", "UTF-8", inputStream)
            } catch (e: UnsupportedEncodingException) {
                // Returning null lets the WebView load the request itself, and the failure is
                // reported as non-fatal.
                response = null
                D.I().crashManager.reportNonfatal(e, "storyView:returnResponse")
            }
        } else {
            response = super.shouldInterceptRequest(view, url)
        }

        return response
    }
}

/**
 * Compared case-sensitively with the parsed URI scheme.
 */
val WEB_WIDGET_SCHEME = "webwidget"
