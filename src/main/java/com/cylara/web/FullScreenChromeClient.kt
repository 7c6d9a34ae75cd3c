/*
 * Shows a WebView's full-screen custom view on top of the activity's decor view and takes it down
 * again, while forwarding console, permission and progress callbacks to a wrapped client.
 * onShowCustomView saves the WebView's scroll offset and the decor's system UI flags, adds the
 * view, applies an optional border and switches to immersive flags. onHideCustomView removes the
 * view, restores the flags, orientation and scroll, then notifies the WebView. customView serves
 * as the full-screen flag that both methods and getDefaultVideoPoster check.
 */
package com.cylara.web

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.WebViewScrollRestorer

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FullScreenChromeClient(
    private val activity: Activity,
    private val localClient: WebChromeClient,
    private val webView: WebView
) : WebChromeClient(), KoinComponent {
    /**
     * Resolved through Koin on first access and read only by applyCustomViewOutlineBorder.
     */
    private val sharedPreferences: SharedPreferences by inject()
    /**
     * Held from show until hide so onHideCustomView can tell the WebView the view is gone, then
     * cleared so the callback is used at most once.
     */
    private var customViewCallback: CustomViewCallback? = null
    /**
     * Vertical WebView offset captured in onShowCustomView and reapplied in onHideCustomView.
     */
    private var scrollY: Int = 0

    /**
     * Returns the broadcast_hero bitmap only while a custom view is attached; otherwise it returns
     * null.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        if (customView == null) {
            return null
        }

        return BitmapFactory.decodeResource(activity.resources, R.drawable.broadcast_hero)
    }

    private var customView: View? = null
    private val scrollRestorer = WebViewScrollRestorer()

    override fun onHideCustomView() {
        // The overlay goes up before the first scroll and is hidden only in the 300 ms callback,
        // so the jumps between attempts are covered.
        scrollRestorer.showOverlayBeforeScroll(webView, TAG)

        // Scroll back to the saved position, repeating after short delays while the layout settles
        webView.scrollTo(0, scrollY)
        // The first delayed retry reapplies the saved offset.
        webView.postDelayed({
            webView.scrollTo(0, scrollY)
        }, 100)
        // The last retry also hides the overlay, so it ends only after every scroll attempt has
        // run.
        webView.postDelayed({
            webView.scrollTo(0, scrollY)
            scrollRestorer.hideWhiteOverlay(TAG)
        }, 300)

        frameLayout.removeView(customView)
        customView = null
        // Restores the flags saved on show; if show never ran, this writes the initial 0.
        decorView.systemUiVisibility = originalSystemVisibility
        (activity as? BaseActivity)?.setDefaultOrientation()
        // The WebView is notified last, after the view is detached and the UI state is restored.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    /**
     * The cast requires the window's decor view to be a FrameLayout and throws otherwise.
     */
    private val frameLayout: FrameLayout by lazy {
        activity.window.decorView as FrameLayout
    }

    private val decorView: View by lazy {
        activity.window.decorView
    }

    /**
     * Match-parent params make the custom view cover the whole decor view.
     */
    private val layoutParams by lazy {
        FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    // system UI visibility from before entering full screen
    private var originalSystemVisibility: Int = 0

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        NBCLog.d("###onShowCustomView", "User went full screen on video")
        // if a view already exists then immediately
        // terminate the new one
        if (customView != null) {
            // A second show while one is active tears down the current view and rejects the new
            // one by reporting it hidden, so at most one custom view stays attached.
            onHideCustomView()
            callback.onCustomViewHidden()
            return
        }

        // Save current scroll position BEFORE hiding the web content
        scrollY = webView.scrollY
        NBCLog.d("###onShowCustomView", "Saving scroll position: $scrollY")

        customView = view

        // Captured before setDecorUiVisibility overwrites it, so hide can put it back.
        originalSystemVisibility = decorView.systemUiVisibility

        (activity as? BaseActivity)?.setRequestedOrientation(
            activity.originalUserOrientation
        )
        // Stored so onHideCustomView can report the view hidden later.
        customViewCallback = callback

        // make it full screen
        frameLayout.addView(customView, layoutParams)

        // Runs after customView is set, since the border is applied as that view's foreground.
        applyCustomViewOutlineBorder()

        setDecorUiVisibility()
    }

    private fun setDecorUiVisibility() {
        // The IMMERSIVE flag hides the status and navigation bars with content laid out beneath
        // them; a swipe from the edge brings the bars back.
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    private fun applyCustomViewOutlineBorder() {
        val key = activity.getString(R.string.pref_key_show_webview_outline)
        // Defaults to false; when false, the foreground is set to null, which clears any border
        // from an earlier call.
        val enabled = sharedPreferences.getBoolean(key, false)

        customView?.foreground = if(enabled) {
            ContextCompat.getDrawable(activity, R.drawable.green_border)
        } else {
            null
        }
    }

    /**
     * Only console, permission and progress callbacks are forwarded to localClient; callbacks not
     * overridden here keep WebChromeClient's default behavior.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        return localClient.onConsoleMessage(consoleMessage)
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        localClient.onPermissionRequest(request)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        localClient.onProgressChanged(view, newProgress)
    }

    companion object {
        /**
         * Shared tag for the scroll restorer's logs in onHideCustomView.
         */
        private const val TAG = "###ScrollRestorer"
    }

}
