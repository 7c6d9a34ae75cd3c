/*
 * Exposes native device, captioning, accessibility and ad functions to the page's JavaScript as
 * one bridge object. Getters answer at once on the calling thread and return primitives or JSON
 * strings built from system services, build constants and static state. Actions that must reach
 * the rest of the app are posted to the supplied handler, so event-bus subscribers and the
 * header-bidding fetch run on that handler's thread rather than on the JavaScript bridge thread.
 * Error metrics go to the error reporter directly from the calling thread.
 */
package com.cylara.androidottweb.web

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.CaptioningManager
import android.net.ConnectivityManager
import android.webkit.JavascriptInterface

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.cylara.androidottweb.BuildConfig
import com.cylara.androidottweb.NewsApplication
import com.cylara.androidottweb.ads.AdIdHelper
import com.cylara.androidottweb.ads.AmazonPublisherServices
import com.cylara.androidottweb.errors.ErrorReporter
import com.cylara.androidottweb.events.DismissSplashEvent
import com.cylara.androidottweb.events.IsPlayingEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.events.ShutdownEvent
import com.cylara.androidottweb.events.SpeechEvent
import com.cylara.androidottweb.receivers.TVChangeReceiver
import com.cylara.androidottweb.web.DeviceInfoUtils.isAmazonDevice

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * The handler decides which thread the posted events and fetches run on; NewsWebView passes one
 * bound to the main looper.
 */
class NewsJsInterface(val handler: Handler) {

    private val TAG = "OTTWEB"

    @JavascriptInterface
    fun shutdown() {
        // Posting moves the event off the JavaScript bridge thread; the same pattern is used for
        // every event this class sends.
        handler.post {
            RxEventBus.sendEvent(ShutdownEvent())
        }
    }

    @JavascriptInterface
    fun getHDMIPluggedIn(): Boolean {
        // Reads the receiver's static flag directly, so the page gets whatever value it holds at
        // the moment of the call.
        return TVChangeReceiver.hdmiPluggedIn
    }

    @JavascriptInterface
    fun dismissSplash() {
        handler.post {
            RxEventBus.sendEvent(DismissSplashEvent())
        }
    }

    @JavascriptInterface
    fun updateIsPlaying(isPlaying: Boolean) {
        handler.post {
            RxEventBus.sendEvent(IsPlayingEvent(isPlaying))
        }
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun errorMetricsHandler(message:String, visible: Boolean, code: String, args: String) {
        // args must be a JSON object whose values the caller treats as strings; malformed JSON
        // throws an IOException to the bridge, and a parse result of null adds no extras.
        val extras = ObjectMapper().readValue(args, MutableMap::class.java) as Map<String, String>?

        val keyValueMap = mutableMapOf<Any, Any>("code" to code) + (extras ?: mapOf())
        ErrorReporter.reportNonfatal(Exception(message), keyValueMap, message)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getDeviceInfo(): String {
        // The page reads this value as ifaType to know which advertising id it will get from
        // getAdInfo.
        val adIdName = if (isAmazonDevice) "afai" else "aaid"
        val obj = JSONObject()
        obj.put(MODEL, Build.MODEL)
        obj.put(DEVICE, Build.DEVICE)
        val connectivityManager = NewsApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // Falls back to an empty string when there is no connectivity manager or no active
        // network.
        obj.put(NETWORK_TYPE, connectivityManager?.activeNetworkInfo?.typeName ?: "")
        obj.put(MANUFACTURER, Build.MANUFACTURER)
        obj.put(BRAND, Build.BRAND)
        obj.put(OS_VERSION, Build.VERSION.RELEASE)
        // Version name and code are this library's BuildConfig constants, not read from the package.
        obj.put(VERSION_NAME, BuildConfig.VERSION_NAME)
        obj.put(IFA_TYPE, adIdName)
        obj.put(VERSION_CODE, BuildConfig.VERSION_CODE)
        obj.put(ANDROID_SDK_INT, Build.VERSION.SDK_INT)
        return obj.toString()
    }

    @JavascriptInterface
    @Throws(
        GooglePlayServicesNotAvailableException::class,
        GooglePlayServicesRepairableException::class,
        IOException::class,
        JSONException::class
    )
    /**
     * Picks the Amazon or Google lookup with the same flag that sets ifaType in getDeviceInfo, so
     * both calls agree on the id type.
     */
    fun getAdInfo(): String {
        return if (isAmazonDevice) {
            AdIdHelper.getAmazonAdInfo()
        } else {
            AdIdHelper.getGoogleAdInfo()
        }

    }

    @JavascriptInterface
    fun getCaptionsEnabled(): Boolean {
        val manager = NewsApplication.context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
        // With no captioning manager the page is told captions are off.
        return manager?.isEnabled ?: false
    }

    /**
     * Any style other than bold, italic or both, including Typeface.NORMAL, maps to "normal".
     */
    private fun typefaceToString(style: Int): String {
        return when (style) {
            Typeface.BOLD -> "bold"
            Typeface.ITALIC -> "italic"
            Typeface.BOLD_ITALIC -> "italic bold"
            else -> "normal"
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getCaptionsStyle(): String {
        val manager = NewsApplication.context.getSystemService(Context.CAPTIONING_SERVICE) as? CaptioningManager
        val obj = JSONObject()
        // The defaults below describe white text on black with a transparent window at normal size
        // when no captioning manager is available.
        obj.put("fontScale", manager?.fontScale ?: 1)
        val style = manager?.userStyle?.typeface?.style ?: Typeface.NORMAL
        obj.put("fontStyle", typefaceToString(style))
        val textColor = manager?.userStyle?.foregroundColor ?: Color.WHITE

        // toHexString gives the ARGB int as unsigned hex without leading zeros: Color.WHITE
        // becomes "ffffffff", Color.BLACK "ff000000", and Color.TRANSPARENT just "0".
        obj.put("textColor", Integer.toHexString(textColor))
        val backgroundColor = manager?.userStyle?.backgroundColor ?: Color.BLACK

        obj.put("backgroundColor", Integer.toHexString(backgroundColor))
        val windowColor = manager?.userStyle?.windowColor ?: Color.TRANSPARENT

        obj.put("windowColor", Integer.toHexString(windowColor))
        return obj.toString()
    }

    @JavascriptInterface
    fun fetchLiveAPSAdParams() {
        // Both entry points share one posted fetch; only the live flag differs.
        fetchAPSHeaderBiddingParams(true)
    }

    @JavascriptInterface
    fun fetchVODAPSAdParams() {
        fetchAPSHeaderBiddingParams(false)
    }

    @JavascriptInterface
    fun announce(speechText: String, append: Boolean) {
        handler.post {
            // The text is split on every comma into separate items, so "Top stories,Weather"
            // becomes two items and a comma inside a phrase also splits it.
            RxEventBus.sendEvent(SpeechEvent(speechText.split(","), append))
        }
    }

    @JavascriptInterface
    fun getTTSStatus(): Boolean {
        val am = NewsApplication.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val accessibilityServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
        // True when at least one enabled accessibility service gives spoken feedback.
        return accessibilityServices.size > 0
    }

    private fun fetchAPSHeaderBiddingParams(isLive: Boolean) {
        handler.post {
            AmazonPublisherServices.fetchHeaderBidding(isLive)
        }
    }

    /**
     * JSON keys written by getDeviceInfo.
     */
    private companion object {
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val MODEL = "model"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val DEVICE = "device"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val NETWORK_TYPE = "networkType"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val MANUFACTURER = "manufacturer"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val BRAND = "brand"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val OS_VERSION = "osVersion"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val VERSION_NAME = "versionName"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val IFA_TYPE = "ifaType"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val VERSION_CODE = "versionCode"
        @Deprecated("Move getDeviceInfo() over to /defaults backend")
        const val ANDROID_SDK_INT = "androidSdkInt"
    }
}
