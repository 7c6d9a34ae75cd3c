/*
 * Exposes methods that page JavaScript can call and turns each call into an event posted on the
 * app-wide EventBus, so the class holds no screen or view references. Every payload arrives as a
 * string: viewPaywall and viewShort parse it as JSON and fall back to defaults when parsing fails,
 * viewVideo and viewGallery pass it through as an id, and the rest only log it. Android invokes
 * JavascriptInterface methods on a WebView-owned background thread, so each post happens on that
 * thread.
 */
package com.cylara.web

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

import com.cylara.activities.MainActivity
import com.cylara.activities.SlideShowActivity
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.v2.ViewSavedArticles
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.views.PlaylistOverlayManager

import de.greenrobot.event.EventBus

import org.json.JSONException
import org.json.JSONObject

@Keep
class NBCJsInterface {
    private val TAG = "NewsJsInterface"

    /**
     * Taken from AppModule when the object is constructed; every command method posts to this bus
     * and does nothing else.
     */
    private val eventBus: EventBus = AppModule.eventBus

    @JavascriptInterface
    fun viewPaywall(payload: String?) {
        NBCLog.i(TAG, "WebView command: viewPaywall(payload: $payload)")
        // Reads articleId from a JSON object, so {"articleId":" a1 "} gives "a1". A missing key, a
        // non-string value, a blank string, the literal "null" or malformed JSON all fall back to
        // "viewPaywall".
        val articleId = payload
            ?.let { raw ->
                try {
                    JSONObject(raw).opt("articleId") as? String
                } catch (e: JSONException) {
                    NBCLog.e(TAG, "Error parsing viewPaywall payload: ${e.message}")
                    null
                }
            }
            ?.trim()
            ?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }
            ?: "viewPaywall"
        // The id or the fallback becomes currentScreen, paired with the free-to-subscribed flow.
        eventBus.post(
            BaseProfileFragment.Subscriptions(
                currentScreen = articleId,
                flow = SubscriptionFlow.FreeToSubscribed.value
            )
        )
    }

    @JavascriptInterface
    fun viewVideo(videoId: String?) {
        NBCLog.i(TAG, "WebView command: viewVideo $videoId")
        // A null id posts nothing; any non-null string is passed on unchecked.
        if(videoId != null) eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(videoId))
    }

    @JavascriptInterface
    fun viewGallery(slideshowId: String?) {
        NBCLog.i(TAG, "WebView command: viewGallery $slideshowId")
        // As in viewVideo, a null id posts nothing.
        if(slideshowId != null) eventBus.post(SlideShowActivity.SlideshowShownEvent(slideshowId))
    }

    @JavascriptInterface
    fun viewSettings() {
        NBCLog.i(TAG, "WebView command: viewSettings")
        eventBus.post(MainActivity.RouteToSettingsEvent())
    }

    @JavascriptInterface
    fun viewLoginFlow(source: String?) {
        NBCLog.i(TAG, "WebView command: viewLoginFlow(source: $source)")
        // source is only logged; the event always carries the fixed screen name "viewLoginFlow"
        // and the free-to-registered flow.
        eventBus.post(
            BaseProfileFragment.Subscriptions(
                currentScreen = "viewLoginFlow",
                flow = SubscriptionFlow.FreeToRegistered.value
            )
        )
    }

    @JavascriptInterface
    fun viewSaveArticle(message: String?) {
        NBCLog.i(TAG, "WebView command: viewSaveArticle $message")
        // message is only logged; the ViewSavedArticles object itself is posted, with no payload.
        eventBus.post(ViewSavedArticles)
    }

    /**
     * Parse the JSON payload from viewShort command
     * Expected format: { "videoId": "activeVideo123", "packageVideoIds": ["video123", "video456", "video789"] }
     */
    private fun parseViewShortPayload(jsonString: String): MainActivity.ViewShortPayload? {
        NBCLog.i(TAG, "$$$ Parsing viewShort payload: $jsonString")
        return try {
            // Returns null when videoId is absent or on any JSONException. getJSONArray throws
            // when packageVideoIds is missing or is not an array, so an object holding only
            // videoId also yields null.
            val jsonObject = JSONObject(jsonString)

            if (jsonObject.has("videoId")) {
                val videoId = jsonObject.getString("videoId")
                val packageVideoIds = jsonObject.getJSONArray("packageVideoIds").let { jsonArray ->
                    (0 until jsonArray.length()).map { index ->
                        jsonArray.getString(index)
                    }
                }

                MainActivity.ViewShortPayload(
                    activeVideoId = videoId,
                    packageVideoIds = packageVideoIds
                ).also {
                    NBCLog.i(TAG, "$$$ Successfully parsed payload: videoId=${videoId}, packageVideoIds=${packageVideoIds.joinToString(",")}")
                }
            } else {
                NBCLog.e(TAG, "$$$ Error: Payload missing videoId")
                null
            }
        } catch (e: JSONException) {
            NBCLog.e(TAG, "$$$ Error parsing viewShort payload: ${e.message}")
            null
        }
    }

    /**
     * Handle viewShort command for Shorts video collection
     * Expected payload format: { "videoId": "123", "packageVideoIds": ["123", "456", "789"] }
     * or just a single videoId string (for backward compatibility)
     */
    @JavascriptInterface
    fun viewShort(payload: String?) {
        NBCLog.i(TAG, "$$$ WebView command: viewShort $payload")
        // A null or blank payload stops here, before any parsing.
        if (payload.isNullOrBlank()) {
            NBCLog.e(TAG, "$$$ viewShort called with null or empty payload")
            return
        }

        // Try to parse as JSON first (new format)
        val shortsPayload = parseViewShortPayload(payload)
        if (shortsPayload != null) {
            NBCLog.i(TAG, "$$$ Posting RouteShortsCollectionEvent with activeVideoId=${shortsPayload.activeVideoId} and ${shortsPayload.packageVideoIds.size} package IDs")
            // A successful parse routes to the shorts collection, with the active id and its
            // package list.
            eventBus.post(
                MainActivity.RouteShortsCollectionEvent(
                    shortsPayload
                )
            )
        } else {
            // Fall back to single video backward compatibility
            NBCLog.i(TAG, "$$$ Backward compatibility: Posting PlaySingleVideoEvent with videoId=$payload")
            eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload))
        }
    }

}
