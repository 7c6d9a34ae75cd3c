/*
 * Sends view, video, article, push and front events to the Iterate survey SDK only while the
 * iterateSurveyId feature value is non-blank. configure and each track method re-run
 * hasValidSurveyId, which reads and logs the flag and previews that survey. Identity holds the app
 * name and a location sharing state from user settings. Several trackers send a plain event plus
 * one suffixed with a path or shortened URL.
 */
package com.cylara.analytics

import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.seldalio.iterate.Iterate
import com.seldalio.iterate.model.StringToAnyMap
import com.cylara.config.AppValues
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.utils.UserConfigs
import java.util.Locale

object SurveyManager {
    /**
     * noTracking wins over device location, which wins over a saved zip code; with none set the
     * value is empty.
     */
    private val locationSharing
        get() = when {
            UserConfigs.noTracking -> SurveyEventValue.DISABLED.value
            UserConfigs.deviceLocationOn -> SurveyEventValue.ENABLED_DEVICE.value
            UserConfigs.userZipCode.isNotEmpty() -> SurveyEventValue.ENABLED_ZIP.value
            else -> ""
        }

    fun refreshIdentity() {
        val identity = StringToAnyMap(
            SurveyEventKey.PLATFORM.value to true,
            SurveyEventKey.APP.value to AppValues.iterateAppName,
            SurveyEventKey.LOCATION_SHARING.value to locationSharing
        )
        Iterate.identify(identity)
    }

    fun configure(fragmentManager: FragmentManager) {
        if (hasValidSurveyId()) {
            // Identity is sent first, so it reflects location settings at configure time.
            refreshIdentity()
            Iterate.sendEvent("", fragmentManager)
        }
    }

    fun trackTabEvent(fragmentManager: FragmentManager, eventName: SurveyTab) {
        if (hasValidSurveyId()) {
            // Lowercasing with Locale.US keeps names stable across device locales; a tab value of
            // Home ends the name with :home.
            Iterate.sendEvent("${SurveyEventName.TAB_VIEW.value}:${eventName.value.lowercase(Locale.US)}", fragmentManager)
        }
    }

    fun trackVideo(
        fragmentManager: FragmentManager,
        eventName: SurveyEventName,
        id: String,
        type: SurveyEventValue,
        url: String?
    ) {
        if (hasValidSurveyId()) {
            val params = StringToAnyMap(
                SurveyEventKey.ID.value to id,
                SurveyEventKey.TYPE.value to type.value
            )
            // With a URL, an extra event suffixed with the formatted URL goes first and both
            // events carry params that then include the URL; without one, only the plain event is
            // sent.
            url?.let {
                params[SurveyEventKey.URL.value] = it
                Iterate.sendEvent(
                    "${eventName.value}:${getFormattedUrl(url)}",
                    fragmentManager,
                    params
                )
            }
            Iterate.sendEvent(
                eventName.value,
                fragmentManager,
                params
            )
        }
    }

    private fun getFormattedUrl(url: String?): String {
        val host = getFormattedHost(url)
        if (url == null) return ""
        val path = Uri.parse(url).path?.removePrefix("//")
        return "$host$path"
    }

    private fun getFormattedHost(url: String?): String {
        return url?.run { Uri.parse(this)?.host?.removePrefix("www.") }.orEmpty()
    }

    fun trackArticleEvent(fragmentManager: FragmentManager, id: String, url: String?) {
        if (hasValidSurveyId()) {
            // params is null for a null URL, so the plain event goes out without params and the
            // suffixed event is skipped.
            val params = url?.run {
                StringToAnyMap(
                    SurveyEventKey.ID.value to id,
                    SurveyEventKey.HOST.value to getFormattedHost(url),
                    SurveyEventKey.URL.value to getFormattedUrl(url)
                )
            }
            Iterate.sendEvent(
                SurveyEventName.ARTICLE_VIEW.value,
                fragmentManager,
                params
            )
            url?.let {
                Iterate.sendEvent(
                    "${SurveyEventName.ARTICLE_VIEW.value}:${getFormattedUrl(url)}",
                    fragmentManager,
                    params
                )
            }
        }
    }

    fun trackNotification(fragmentManager: FragmentManager, url: String?) {
        if (hasValidSurveyId()) {
            val params = url?.run { StringToAnyMap(SurveyEventKey.URL.value to url) }
            Iterate.sendEvent(
                SurveyEventName.PUSH_NOTIFICATION_OPEN.value,
                fragmentManager,
                params
            )
        }
    }

    fun trackFront(fragmentManager: FragmentManager, path: String) {
        if (hasValidSurveyId()) {
            Iterate.sendEvent(
                SurveyEventName.FRONT_VIEW.value,
                fragmentManager
            )
            // Every curation/mobile/ segment is dropped, so path curation/mobile/news ends the
            // name with :news.
            Iterate.sendEvent(
                "${SurveyEventName.FRONT_VIEW.value}:${path.replace("curation/mobile/", "")}",
                fragmentManager
            )
        }
    }

    private fun hasValidSurveyId(): Boolean {
        // Runs on every tracking call; a non-blank value also previews that survey before
        // returning true.
        val surveyId = ConfigManager.logAndGetFeatureValue(Features.iterateSurveyId)
        NBCLog.d("ITERATE_SURVEY", "iterateSurveyId: $surveyId")
        if (surveyId.isNotBlank()) {
            Iterate.preview(surveyId)
            return true
        }
        return false
    }

    // Intentionally does nothing
    fun debug(eventName: String, fragmentManager: FragmentManager, params: Map<String, Any> = emptyMap()) {
    }
}
