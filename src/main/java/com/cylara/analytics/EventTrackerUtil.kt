/*
 * Tracks which analytics page is current, together with its context data and an attribution page,
 * and supplies shared helpers for event values. updateCurrentPage replaces the stored context map,
 * and updateAttributionPage then writes into that map and reads previousPageName, so attribution
 * must be updated after the page change. Other helpers format dates, replace missing values with a
 * placeholder, read identity and subscription values from MParticleGlobalData, and report whether
 * the audio or video player is active. The top-level trackPageClick sends a click label to
 * NBCAnalyticsImplementation.
 */
package com.cylara.analytics

import android.content.res.Resources
import com.adobe.marketing.mobile.MobileCore
import com.cylara.R
import com.cylara.config.AppValues
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocalNewsManager.ZipCodeSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.cylara.instrumentation.NBCLog

open class EventTrackerUtil : KoinComponent {
    var currentPageName: String = ""
        private set
    var previousPageName: String = ""
        private set
    var currentPageType: String? = null
        private set
    var currentPageContextData: HashMap<String, String?> = HashMap()
        private set
    var attributionPage: String? = null
        private set
    /**
     * This placeholder is returned for any null, empty or unformattable value by getMetadataValue,
     * getFormattedDate and the MParticle getters.
     */
    val NOT_AVAILABLE: String = "not available"

    private val dateFormatMap: HashMap<String, SimpleDateFormat> = HashMap()
    private val crashManager: CrashManager by inject()

    init {
        // These preloaded formatters have no time zone set, and getFormattedDate formats only with
        // patterns held in this map.
        dateFormatMap["MM-dd-yyyy"] = SimpleDateFormat("MM-dd-yyyy", Locale.US)
        dateFormatMap["MM/dd/yyyy"] = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        dateFormatMap["yyyy-MM-dd"] = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        dateFormatMap["yyyyMMdd HH:mm:ss"] = SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US)

    }

    /**
     * Get full page name including page type and config dependent app name
     * @param pageType the page type
     * @param params page name components
     * @return the base page name
     */
    fun getPageName(pageType: PageType?, vararg params: String?): String {
        // Example: with app name "brarelia", page type value "article" and params ("us", null, "")
        // the result is "brarelia:mobile:article:us"; null or empty parts are skipped.
        val sb = StringBuilder(AppValues.analyticsPageAppName)
        sb.append(':').append("mobile")

        if (pageType != null) {
            sb.append(':').append(pageType.value)
        }

        for (component in params) {
            if (!component.isNullOrEmpty()) {
                sb.append(':').append(component)
            }
        }

        return sb.toString()
    }

    fun updateCurrentPage(pageName: String, pageType: String, contextData: HashMap<String, String>) {
        // A repeat of the current page is ignored, so previousPageName never equals
        // currentPageName after a change, and the stored context is kept.
        if (pageName == currentPageName) return
        previousPageName = currentPageName
        currentPageName = pageName
        currentPageType = pageType

        // This writes into the caller's map. On the first page the previous name is empty, so no
        // previous-page entry is added.
        if (previousPageName.isNotEmpty()) {
            contextData[AdobeContextData.PREVIOUS_PAGE_NAME.value] = previousPageName
        }

        // The stored map is a separate copy, so entries added later by updateAttributionPage do
        // not reach the caller's map.
        val currentContext = HashMap<String, String?>()
        currentContext.putAll(contextData)
        currentPageContextData = currentContext
        crashManager.set(CrashlyticsKey.PAGE, currentPageName)
    }

    fun updateAttributionPage(shouldTrackAttribution: Boolean) {
        if (shouldTrackAttribution) {
            // The attribution page is set once and kept until a call with false clears it. For
            // example, after pages A then B a call with true stores "A", and moving on to C keeps
            // "A".
            if (attributionPage == null && previousPageName.isNotBlank()) {
                attributionPage = previousPageName
            }

            // If no previous page existed, the key is still stored, with a null value.
            currentPageContextData[AdobeContextData.ATTRIBUTION_PAGE.value] = attributionPage
            return
        }

        attributionPage = null
    }

    fun getCurrentEasternTime(format: String): String {
        if (!dateFormatMap.containsKey(format)) {
            val dateFormat = SimpleDateFormat(format, Locale.US)
            dateFormat.timeZone = TimeZone.getTimeZone(defaultTimeZone)
            dateFormatMap[format] = dateFormat
        }

        // Using a clone gives the requested zone even for the preloaded formatters and leaves the
        // cached instance unchanged. A failed cast leads to NOT_AVAILABLE.
        val easternFormat = (dateFormatMap[format]?.clone() as? SimpleDateFormat)?.apply {
            timeZone = TimeZone.getTimeZone(defaultTimeZone)
        }
        return getMetadataValue(easternFormat?.format(Date()))
    }

    fun getFormattedDate(format: String, date: Date?): String {
        // Patterns that are not cached give NOT_AVAILABLE rather than being added to the map.
        if (date != null) return dateFormatMap[format]?.format(date) ?: NOT_AVAILABLE
        return NOT_AVAILABLE
    }

    var audioAnalytics: AudioPlayerAnalytics? = null
    var videoAnalytics: VideoPlayerAnalytics? = null

    /**
     * Holds a player-to-active flag. The two isActive getters return false when no player is set
     * or it has no entry.
     */
    val activeAnalytics: HashMap<MediaPlayerAnalytics, Boolean> = HashMap()

    fun getMetadataValue(value: String?): String {
        if (value.isNullOrEmpty()) return NOT_AVAILABLE
        return value
    }

    fun getLocationStatus(source: ZipCodeSource?): String {
        // A null source or any other value gives "disabled".
        return when (source) {
            ZipCodeSource.LOCATION -> "location"
            ZipCodeSource.USER -> "zip"
            else -> "disabled"
        }
    }

    val localSource: String get() {
        return localNewsManager.affiliateName ?: "disabled"
    }

    val isAudioPlayerActive: Boolean get() {
        return audioAnalytics?.let { activeAnalytics[it] } ?: false
    }

    val isVideoPlayerActive: Boolean get() {
        return videoAnalytics?.let { activeAnalytics[it] } ?: false
    }

    fun convertVideoContextDataMapping(input: Map<AdobeContextData, String?>): Map<String, String> {
        // The dot in the pattern matches any character, so a key starting with "news" plus one
        // more character has those five characters replaced by "video".
        return input
            .mapKeys { "^news.".toRegex().replace(it.key.value, "video") }
            .mapValues { getMetadataValue(it.value) }
    }

    fun convertContextDataMapping(input: Map<AdobeContextData, String?>): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (key in input.keys) {
            map[key.value] = getMetadataValue(input[key])
        }
        return map
    }

    val authenticationState: String get() {
        // When no identity value has been stored, the user is reported as unauthenticated.
        return MParticleGlobalData[MParticleKey.IDENTITY_AUTH.value] ?: IdentityAuthenticationState.UNAUTHENTICATED.value
    }

    fun getSubscriptionPlan(): String {
        return MParticleGlobalData[MParticleKey.SUBSCRIPTION_PLAN.value] ?: NOT_AVAILABLE
    }

    fun getBedrockId(): String {
        return MParticleGlobalData[MParticleKey.BEDROCK_ID.value] ?: NOT_AVAILABLE
    }

    fun addPlayerNameConfiguration(playerName: String) {
        val configData = mutableMapOf<String, Any>(
            AdobeContextData.PLAYER_NAME.value to playerName
        )

        // Pushes the player name into the Adobe MobileCore configuration.
        MobileCore.updateConfiguration(configData)
    }

    private val resources: Resources by inject()

    /**
     * This is resolved during construction through the injected resources, so Koin must be able to
     * supply Resources before this class is created.
     */
    private val defaultTimeZone = resources.getString(R.string.default_time_zone)

    val localNewsManager: LocalNewsManager by inject()
}

/**
 * The block is run once to get the label, the label is logged only when log is true, and then its
 * string value is sent.
 */
fun trackPageClick(log: Boolean = false, block: () -> AnalyticsPageClickedType) {
    val type = block()
    if (log)
        NBCLog.i("Analytics", "trackPageClick: $type")
    NBCAnalyticsImplementation.trackPageClick(type.value)
}
