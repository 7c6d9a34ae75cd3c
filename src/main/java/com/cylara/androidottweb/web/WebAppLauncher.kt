/*
 * Decides which URL the web view loads and when, from the stored debug URL or the remote config
 * plus any pending deep link. Loading is tried once at start and again whenever the event bus
 * sends ConfigReadyEvent, and nothing loads while the URL is empty. A deep link is used once and
 * then cleared, and a plain launch loads only if the view has no URL yet. destroy must be called
 * to stop the subscription and release the view.
 */
package com.cylara.androidottweb.web

import android.net.Uri

import com.cylara.androidottweb.data.FeedRepository
import com.cylara.androidottweb.events.ConfigReadyEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.utils.getSharedPrefs
import com.cylara.androidottweb.web.DeviceInfoUtils.isAmazonDevice

import io.reactivex.disposables.Disposable

class WebAppLauncher(private val webView: NewsWebView) {

    private var deepLinkData: Uri? = null
    /**
     * Subscribed at construction, so a config event arriving before start can already trigger a
     * load.
     */
    private val events: Disposable = RxEventBus.getEvents().subscribe {
        if (it is ConfigReadyEvent) {
            loadWebView()
        }
    }

    fun start(linkData: Uri?) {
        deepLinkData = linkData
        loadWebView()
    }

    fun destroy() {
        events.dispose()
        webView.stopLoading()
        webView.destroy()
    }

    // A non-empty DEBUG_URL_PREF overrides the configured web app URL
    private fun getWebAppUrl(): String {

        val debugUrl = getSharedPrefs().getString("DEBUG_URL_PREF", null)
        if (!debugUrl.isNullOrEmpty()) {
            return debugUrl
        }
        return if (isAmazonDevice) {
            FeedRepository.config.webAppUrl
        } else {
            FeedRepository.config.webAppUrlAndroidTV
        }
    }

    private fun loadWebView() {
        // Both branches need a URL, so nothing happens until the config or a debug URL provides
        // one.
        if (deepLinkData != null && !getWebAppUrl().isNullOrEmpty()) {
            deepLinkData?.let { handleDeepLink(it) }
        }
        else if (!getWebAppUrl().isNullOrEmpty()) {
            loadOnceOnLaunch()
        }
    }

    private fun handleDeepLink(deepLinkData: Uri) {
        webView.loadDeepLink(getWebAppUrl().split("#")[0], deepLinkData)
        // Cleared so later config events do not load the same link again.
        this.deepLinkData = null
    }

    private fun loadOnceOnLaunch() {
        // Keeps repeated config events from reloading a page that is already showing.
        if (webView.url.isNullOrEmpty()) {
            loadUrl(getWebAppUrl())
        }
    }

    private fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun reload() {
        // Unlike the launch path, this always loads, even when a page is showing.
        loadUrl(getWebAppUrl())
    }
}
