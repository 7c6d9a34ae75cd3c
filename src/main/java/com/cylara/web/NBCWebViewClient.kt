package com.cylara.web

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylara.analytics.OneTrustComponent
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.structures.Config
import com.cylara.model.structures.TierPreference
import com.cylara.utils.ActivityStarter
import com.cylara.utils.UriHelper
import com.cylara.utils.isDeepLink
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Routes link taps three ways: deep links go to the event bus, internal URLs go back to the
 * listener, and everything else opens in an external browser.
 */
open class NBCWebViewClient(private val listener: Listener) : WebViewClient(), KoinComponent {

    private var ignoreRedirectOnLoad = true
    private val tierPreference: TierPreference by inject()
    val localNewsManager: LocalNewsManager by inject()

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Reset at every page start, so link loads in the first three seconds are treated as
        // redirects of the initial load.
        ignoreRedirectOnLoad = true
        view?.let {
            sendConsentToWebView(it)
            sendAppVersionToWebView(it)
            // After 3000 ms the legacy override stops treating loads as redirects. Only the String
            // overload reads this flag.
            view.postDelayed({ ignoreRedirectOnLoad = false }, 3000L)
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        view?.let {
            // The 300 ms delay runs before the zip is pushed. Both the window.__zip assignment and
            // the zipReady event are sent after the page has finished.
            view.postDelayed({
                sendLocationToWebView(it)
            }, 300L)
        }
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return if (view != null && url != null) {
            val uri = Uri.parse(url)
            handleUrlOverride(view, uri, ignoreRedirectOnLoad)
        } else {
            false
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return if (view != null && request != null) {
            // The request-based overload uses the platform redirect flag instead of the timed
            // window.
            handleUrlOverride(view, request.url, request.isRedirect)
        } else {
            false
        }
    }

    fun handleUrlOverride(view: WebView, uri: Uri, isRedirect: Boolean): Boolean {
        NBCLog.d("NBCWebViewClient", "Override url $uri")

        // Ignore any overrides caused by a redirect for the initially loaded url
        if (isRedirect) return false

        var targetUri = uri

        // --- Non-production tiers: convert video / slideshow URLs to production ---
        if (tierPreference.currentTier != Config.Tier.PROD) {
            val isVideo = targetUri.path?.contains("/video/") == true
            val isSlideshow = isMatchingSlideshowPattern(targetUri)

            if (isVideo || isSlideshow) {
                targetUri = convertToProductionUrl(targetUri)
            }
        }

        // Order matters: the deep-link check wins over internal handling, and anything unmatched
        // goes to the browser. Every non-redirect path returns true, so the WebView itself never
        // loads the URL.
        return when {
            targetUri.isDeepLink() -> {
                AppModule.eventBus.post(RouteDeepLinkFromWebView(targetUri))
                true
            }

            UriHelper.shouldOpenInternally(targetUri) -> {
                listener.onLoadUrl(targetUri.toString())
                true
            }

            else -> {
                ActivityStarter.startBrowser(view.context, targetUri, true)
                true
            }
        }
    }

    class RouteDeepLinkFromWebView(val uri: Uri)

    interface Listener {
        fun onLoadUrl(url: String)
    }

    /**
     * Check if the URL path contains /slideshow/ or matches any slideshow pattern
     */
    private fun isMatchingSlideshowPattern(uri: Uri): Boolean {
        val path = uri.path ?: return false

        // Any path containing /slideshow/ matches before the regexes run. The regexes add only the
        // two-segment ncsl slug form.
        if (path.contains("/slideshow/")) return true
        // Check against all slideshow patterns
        val slideshowPatterns = listOf(
            // /slideshow/ directly after root
            Regex("^/slideshow/[^/]*?(n\\d+|ncsl\\d+|t\\d+)$"),
            // /slideshow/ with one segment after it
            Regex("^/slideshow/[^/]+/[^/]*?(n\\d+|ncsl\\d+|t\\d+)$"),
            // Two segments, then a slug ending in an ncsl id
            Regex("^/[^/]+/[^/]+/[^/]*?ncsl\\d+$"),
        )

        return slideshowPatterns.any { pattern -> pattern.containsMatchIn(path) }
    }

    /**
     * Converts non-production video or slideshow URLs to production URLs
     */
    private fun convertToProductionUrl(uri: Uri): Uri {
        val urlString = uri.toString()

        // Replacements run in order on the whole string. Once "staging-web.dev" becomes "www", the
        // later full-host replacement for it can no longer match. "ppe." is replaced anywhere in
        // the URL, not only in the host.
        return Uri.parse(
            urlString
                .replace("USERNAME:PASSWORD@uat-web.dev", "www")
                // Replace staging subdomain patterns with www
                .replace("staging-web.dev", "www")
                .replace("ppe.", "www.")
                .replace("uat-web.dev.news.example", "www.news.example")
                .replace("staging-web.dev.news.example", "www.news.example")
        )
    }

    /**
     * Sends consent JavaScript string to the WebView
     * Calls evaluateJavascript on the view, prepending "javascript: " to the consent string
     */
    private fun sendConsentToWebView(view: WebView) {
        // Nothing is injected when no consent string is available.
        OneTrustComponent.getConsentJsString()?.let { consentString ->
            val javaScript = "javascript: $consentString"
            view.evaluateJavascript(javaScript, null)
        }
    }

    /**
     * Injects the window.androidappversion JavaScript variable into the WebView.
     */
    private fun sendAppVersionToWebView(view: WebView) {
        val javaScript = "window.androidappversion = \"15.0.1\""
        view.evaluateJavascript(javaScript, null)
    }

    /**
     * Sends user's zip code to the web page
     */
    private fun sendLocationToWebView(view: WebView) {
        val zipCode = localNewsManager.zipCode

        // Stores the zip in window.__zip and dispatches a zipReady event
        val javaScript = """
            window.__zip = '$zipCode';
            
            window.dispatchEvent(new CustomEvent('zipReady', { detail: { zip: '$zipCode' } }));
        """.trimIndent()

        view.evaluateJavascript(javaScript, null)
    }

}
