/*
 * Hosts the web app in a WebView set up for TV playback and bridges it to native code.
 * Construction turns on JavaScript and DOM storage, blocks mixed content, lets media start without
 * a user gesture, marks Amazon devices in the user agent, grants protected-media requests and
 * registers NewsJsInterface as "AndroidJsInterface". Native-to-page calls go through
 * evaluateJavascript: the back key becomes a synthetic keydown, and ad header-bidding results go
 * to the page's global successCallback or errorCallback. Deep links become the fragment of the web
 * app URL, and the inner client logs load errors and reports main-frame failures.
 */
package com.cylara.androidottweb.web

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.KeyEvent

import com.amazon.device.ads.aftv.AmazonFireTVAdResponse
import com.cylara.androidottweb.R
import com.cylara.androidottweb.errors.ErrorReporter
import com.cylara.androidottweb.util.handleSslErrorOrSuper
import com.cylara.androidottweb.utils.NBCLog
import com.cylara.androidottweb.web.DeviceInfoUtils.isAmazonDevice

import org.json.JSONArray
import org.json.JSONObject

class NewsWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr) {

    private val TAG = "OTTWEB"
    private val AMAZON_SLOTS_KEY = "amznslots"
    private val APP = "app"
    /**
     * Key code handed to the page in place of the Android back key.
     */
    private val JS_KEYCODE_BACK = 8

    init {
        // Debugging is enabled only on debuggable builds.
        setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        webViewClient = NewsWebViewClient()
        with(settings) {
            domStorageEnabled = true
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            loadWithOverviewMode = true
            useWideViewPort = true
            mediaPlaybackRequiresUserGesture = false

            if (isAmazonDevice) {
                // Appends a token to the default agent, so the page can tell Amazon devices apart.
                userAgentString = "$userAgentString AmazonPlatform"
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                NBCLog.v(TAG, "console ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                // Grants every requested resource, not only protected media, whenever the request
                // includes the protected-media id; other requests get the default handling.
                if (request?.resources?.find { s -> s == PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID } != null) {
                    request?.grant(request?.resources)
                } else {
                    super.onPermissionRequest(request)
                }
            }
        }
        // The main-looper handler makes the interface's posted events run on the UI thread.
        addJavascriptInterface(NewsJsInterface(Handler(Looper.getMainLooper())), "AndroidJsInterface")

        setOnKeyListener { _, keyCode, event ->
            NBCLog.v(TAG, "webview keyevent $keyCode $event")
            // Returning false only logs the key and lets normal dispatch continue to onKeyDown and
            // onKeyUp.
            false
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        NBCLog.v(TAG, "webview onKeyUp $keyCode $event")
        // Back is consumed here so the WebView does not handle it; the page receives a keydown
        // with code 8 and decides what back means.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            invokeJSKeyEvent(JS_KEYCODE_BACK)
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBCLog.v(TAG, "webview onKeyDown $keyCode $event")
        return super.onKeyDown(keyCode, event)
    }

    fun loadDeepLink(baseUrl: String, linkData: Uri) {
        val urlWithBranding = linkData
                .buildUpon()
                .appendQueryParameter(APP, resources.getString(R.string.deep_link_brand))
                .build()
                .toString()

        val url = "$baseUrl#${urlWithBranding.split("://")[1]}"
        loadUrl(url)
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
        NBCLog.v(TAG, "Loading webview $url")


        // Runs after every load, including deep links, which all pass through this override.
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun invokeJSAPSSuccessEvent(response: AmazonFireTVAdResponse) {
        val params = JSONObject()
        // Values under amznslots are collected into an array; every other targeting key is copied
        // as a plain value.
        params.put(AMAZON_SLOTS_KEY, JSONArray())
        response.adServerTargetingParams.forEach {
            if (it.key == AMAZON_SLOTS_KEY) {
                params.getJSONArray(AMAZON_SLOTS_KEY).put(it.value)
            } else {
                params.put(it.key, it.value)
            }
        }
        // quote turns the JSON into a JavaScript string literal, so successCallback receives a
        // string it must parse, not an object.
        evaluateJavascript("successCallback(${JSONObject.quote(params.toString())})") {}
    }

    fun invokeJSAPSFailureEvent(response: AmazonFireTVAdResponse) {
        // A null reason is sent as the text "null".
        evaluateJavascript("errorCallback(${JSONObject.quote("${response.reasonString}")})") {}
    }

    private fun invokeJSKeyEvent(keyCode: Int) {
        evaluateJavascript(
            """(function(){
 const e = new KeyboardEvent('keydown', {
     bubbles: true,
     cancelable: true,
     key: String.fromCharCode($keyCode),
     shiftKey: false,
     ctrlKey: false,
     altKey: false,
 })
 Object.defineProperty(e, 'keyCode', {
     get: function() {
         return $keyCode
     },
 })
 document.dispatchEvent(e)})();
""".trimIndent()) {}
    }

    inner class NewsWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // The default handling is passed as a lambda for handleSslErrorOrSuper to call when it
            // chooses.
            handleSslErrorOrSuper(handler) { super.onReceivedSslError(view, handler, error) }
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            if (error != null && request != null) {
                NBCLog.v(TAG, "Webview error ${request.url} ${request.isForMainFrame} ${error.description} ${error.errorCode}")

                // Subresource failures are only logged; just main-frame failures are reported.
                if (request.isForMainFrame) {
                    ErrorReporter.reportNonfatal(
                        Exception("${error.description}"),
                        mapOf(
                            "code" to "${error.errorCode}",
                            "url" to "${request.url}"
                        )
                    )
                }
            }
            // On API 23 and later this default forwards main-frame errors to the older overload
            // below, which is why that overload reports only below API 23.
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // Guards against a second report of the same main-frame error on API 23 and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NBCLog.v(TAG, "Webview error $failingUrl $description $errorCode")

                ErrorReporter.reportNonfatal(
                    Exception("$description"),
                    mapOf(
                        "code" to "$errorCode",
                        "url" to "$failingUrl"
                    )
                )
            }
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }
}
