/*
 * Configures a WidgetWebView to load one news item's widget, wiring in a JavaScript bridge and a
 * web view client on bind, then dropping the client and clearing the view on unbind.
 */
package com.brarelia.newsappui.adapters.component

import android.os.Build
import android.webkit.WebSettings

import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.web.NBCWebViewClient
import com.brarelia.newsappui.web.StoryJSInterface
import com.brarelia.newsappui.web.WidgetWebView

class GenericWidgetComponent(private val widgetItem: NewsItem,
                             private val hostId: String = "",
                             viewId: Int = R.id.itemview_webview) :
    Component<WidgetWebView>(viewId, WidgetWebView::class.java) {

    private val storyJsInterface = StoryJSInterface()

    override fun onBind(view: WidgetWebView) {
        // The mixed-content setting only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // An empty hostId, the default, makes the bridge carry the widget item's own id; any
        // non-empty hostId takes its place.
        storyJsInterface.newsItemId = if (hostId.isNotEmpty()) hostId else widgetItem.id
        view.useJSInterface(storyJsInterface)

        view.setWebViewClient(NBCWebViewClient())
        view.loadWidget(widgetItem)
    }

    override fun onUnbind(view: WidgetWebView) {
        view.setWebViewClient(null)
        view.clearView()
    }
}
