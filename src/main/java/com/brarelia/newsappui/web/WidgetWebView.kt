/*
 * Renders a news item in a web view: the item is expanded to HTML by a template expander using the
 * template asset path. The result is loaded with the item's url as both base URL and history URL.
 */
package com.brarelia.newsappui.web

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebViewClient

import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.template.TemplateExpander
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class WidgetWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NBCWebView(context, attrs, defStyle) {

    private var webViewClient: NBCWebViewClient? = null
    private val storyExpander: TemplateExpander = D.I().templateExpander

    override fun setWebViewClient(client: WebViewClient?) {
        super.setWebViewClient(client)
        // Stays null unless the client being set is an NBCWebViewClient.
        webViewClient = client as? NBCWebViewClient
    }

    fun loadWidget(widgetItem: NewsItem) {
        val assetPath = context.getString(R.string.template_asset_path)
        val widgetContent = storyExpander.expandWidget(widgetItem, assetPath)
        // A null or empty expansion loads nothing and keeps the current page.
        if (!TextUtils.isEmpty(widgetContent)){
            try {
                this.loadDataWithBaseURL(widgetItem.url, widgetContent, "text/html", "utf-8", widgetItem.url)
            }
            catch (n: NullPointerException) {
                // The failure is reported as nonfatal rather than rethrown.
                D.I().crashManager.reportNonfatal(n, "expandStory")
            }
        }

    }
}
