/*
 * Holds the app's remote configuration as one Config object whose nested data classes carry
 * Jackson annotations, so it can be filled from JSON, while the companion gets the application and
 * the tier preference through Koin. The current Tier drives two derived values: its suffix goes
 * into the config URL, and its default web cover address is the last fallback in getWebCoverUrl.
 * Most fields have private setters and cannot be changed from outside the class. Lookup helpers
 * then pick live video streams from liveVideoStreams, either by pid or by matching a decoded URL
 * against each stream's urlList.
 */
package com.cylara.model.structures

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.injection.AppModule
import com.cylara.utils.NBCStringUtils
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Each instance resolves castApplicationId from nbcApplication as it is built, so Koin must be
 * running before any Config is constructed.
 */
class Config {
    /**
     * Being a KoinComponent lets the companion use inject(); both delegates resolve on first read,
     * not when the class loads.
     */
    companion object : KoinComponent {
        private const val PREF_KEY = "feed_key"

        private val nbcApplication: NBCApplication by inject()
        private val tierPreference: TierPreference by inject()

        /**
         * Lazy, so the string resource is read once, on first access, and only then needs the
         * injected application.
         */
        val FILE_NAME: String by lazy { nbcApplication.getString(R.string.config_file_name) }

        /** The app config the program runs on (ModelStore's). */
        val shared: Config
            get() = AppModule.modelStore.appConfig
    }

    // Config-related fields
    var apiUrl: String? = null
        private set
    /**
     * Read from a string resource at construction rather than from the config fields, so it is the
     * same for every Config instance.
     */
    val castApplicationId = nbcApplication.getString(R.string.config_app_cast_id)
    var liveVideoStreams: List<LiveVideoStream>? = null
        private set
    var feedbackEmail: String? = null
        private set
    var playStoreUrl: String? = null
        private set
    var nbcAppStoreUrl: String? = null
        private set
    var amazonStoreUrl: String? = null
        private set
    /**
     * Re-evaluated on every read: Amazon builds get amazonStoreUrl and all other builds get
     * playStoreUrl, and either may be null if the config left it unset.
     */
    val appstoreUrl: String? get() = if (AppModule.application.isAmazonFlavor) this.amazonStoreUrl else this.playStoreUrl
    var newslettersUrl: String? = null
        private set
    var podcastsUrl: String? = null
        private set
    var privacyPolicyUrl: String? = null
        private set
    var privacyLabels: PrivacyLabels? = null
        private set
    var manageProfileUrl: String? = null
        private set
    var emailPreferencesUrl: String? = null
        private set
    var subscriptionPreferencesUrl: String? = null
        private set
    var adChoicesUrl: String? = null
        private set
    var caNotice: String? = null
        private set
    var supplementalTosUrl: String? = null
        private set
    var doNotSellUrl: String? = null
        private set
    var brandingManagerUrl: String? = null
        private set
    var subscriptionBanner: SubscriptionBanner? = null
        private set
    var subscriptionInfo: SubscriptionInfo? = null
        private set
    var subscriptionManagement: List<SubscriptionManagementItem>? = null
        private set
    var profileId: String? = null
        private set
    var aboutUrl: String? = null
        private set
    var tosUrl: String? = null
        private set
    var faqUrl: String? = null
        private set
    var faqsUrl: String? = null
        private set
    var stayInAppUriParameters: Map<String, String>? = null
        private set
    var stayInAppAllowList: List<String>? = null
        private set
    var stayInAppExcludeList: List<String>? = null
        private set
    var geoLocationApiUrl: String? = null
        private set
    var cloudinaryResponsiveInterval: Int? = null
        private set
    var ads: Ads? = null
        private set
    var nonFrontUrlPatterns: NonFrontUrlPatterns? = null
        private set
    var videoPreroll: VideoPreroll? = null
        private set
    var apptentiveEnabled: Boolean? = null
        private set
    var tuneIn: TuneIn? = null
        private set
    var fastChannel: FastChannel? = null
        private set
    var local: Local? = null
        private set
    var networkDomainList: List<String>? = null
        private set
    var noncastableTuneInStreams: List<String>? = null
        private set

    /**
     * A fixed string that is not taken from any config field and does not vary by tier.
     */
    val previewUrl: String = "https://dev-mobilepreview.samplemedia.example/staging/preview2"
    var newsletterAssetsUrl: String? = null
        private set

    /**
     * Starts as an all-default FeaturedPodcast, so with no other values its url and path are null
     * and the polling rate is 300 seconds (five minutes).
     */
    val featuredPodcast = FeaturedPodcast()

    data class Ads(val networkId: String = "", val tag: List<Tag> = emptyList(), val adSizes: AdSizes = AdSizes())

    data class Tag(val page: String = "", val tag: String = "")

    data class AdSizes(val phone: AdInfo? = null, val tablet: AdInfo? = null)

    data class AdInfo(val type: String = "", val width: Int = 0, val height: Int = 0)

    /**
     * The Int ids here default to 0 and the strings to null when nothing sets them.
     */
    class VideoPreroll {
        var serverUrl: String? = null
            private set
        var networkId = 0
            private set
        var assetFallbackId = 0
            private set
        var playerProfile: String? = null
            private set
        var siteSectionPhone: String? = null
            private set
        var siteSectionTablet: String? = null
            private set
        var siteSectionPhoneLive: String? = null
            private set
        var siteSectionTabletLive: String? = null
            private set
        var siteFallbackIdOnDemand = 0
            private set
        var siteFallbackIdLive = 0
            private set
    }

    class TuneIn {
        var partnerId: String? = null
            private set
        var affiliateId: String? = null
            private set
        var apiKey: String? = null
            private set
        var mediaApiUrl: String? = null
            private set
        var categoryApiUrl: String? = null
            private set
        var reportApiUrl: String? = null
            private set
        var scheduleUpdateMinutes: Int? = null
            private set
    }

    class Local {
        var newsApiUrl: String? = null
            private set
        var newsUpdateMinutes: Int? = null
            private set
        var weatherApiUrl: String? = null
            private set
        var weatherUpdateMinutes: Int? = null
            private set
    }

    class SubscriptionBanner {
        var bannerMessage: String? = null
        var buttonText: String? = null
    }

    data class PrivacyLabels(
        val adChoicesLabel: String? = null,
        val privacyPolicyLabel: String? = null,
        val privacyChoicesLabel: String? = null,
        val privacyChoicesLabelNonUS: String? = null,
        val caNoticeLabel: String? = null
    )

    /**
     * valueProps, registrationTitle, registrationSubtitle, registrationValueProps and
     * subscriptionOptions have no defaults, so any construction of this class must supply them.
     */
    data class SubscriptionInfo(
        @JsonProperty("title") val title: String? = null,
        @JsonProperty("newAccountTitle") val newAccountTitle: String? = null,
        @JsonProperty("valueProps") val valueProps: List<String>,
        @JsonProperty("registrationTitle") val registrationTitle: String?,
        @JsonProperty("registrationSubtitle") val registrationSubtitle: String?,
        @JsonProperty("registrationValueProps") val registrationValueProps: List<String>,
        @JsonProperty("learnMoreButton") val learnMoreButton: LearnMoreButton? = null,
        @JsonProperty("createProfileSubtitle") val createProfileSubtitle: String? = null,
        @JsonProperty("verifyEmail") val verifyEmail: VerifyEmailConfig? = null,
        @JsonProperty("firstName") val firstName: FirstNameConfig? = null,
        @JsonProperty("manageNewsletters") val manageNewsletters: ManageNewsletters? = null,
        @JsonProperty("subscriptionOptions") val subscriptionOptions: List<SubscriptionOption>,
        @JsonProperty("unavailable") val unavailable: String? = null,
        @JsonProperty("empty") val empty: String? = null,
        @JsonProperty("legal") val legal: Legal? = null,
        @JsonProperty("verticalVideoGateHeader") val verticalVideoGateHeader: String? = null,
        @JsonProperty("verticalVideoGateAction") val verticalVideoGateAction: String? = null,
        @JsonProperty("profile_sheet_title") val profileSheetTitle: String? = null,
        @JsonProperty("profile_sheet_description") val profileSheetDescription: String? = null,
        @JsonProperty("profile_sheet_description_bottom") val profileSheetDescriptionBottom: String? = null
    )

    data class LearnMoreButton(
        @JsonProperty("text") val text: String = "",
        @JsonProperty("url") val url: String? = null
    )

    data class VerifyEmailConfig(
        @JsonProperty("title") val title: String? = null,
        @JsonProperty("codeHint") val codeHint: String? = null
    )

    data class FirstNameConfig(
        @JsonProperty("subscribedTitle") val subscribedTitle: String? = null,
        @JsonProperty("subscribedSubtitle") val subscribedSubtitle: String? = null,
        @JsonProperty("registeredTitle") val registeredTitle: String? = null,
        @JsonProperty("registeredSubtitle") val registeredSubtitle: String? = null
    )

    data class Legal(
        @JsonProperty("account_deletion") val accountDeletion: List<String> = emptyList(),
        @JsonProperty("account_created") val accountCreated: String? = null,
        @JsonProperty("account_created_setup_next") val accountCreatedSetupNext: String? = null,
        @JsonProperty("terms_and_conditions") val termsAndConditions: List<String> = emptyList(),
        @JsonProperty("paywall_cancel_disclaimer") val paywallCancelDisclaimer: String? = null
    )

    data class ManageNewsletters(@JsonProperty("unregisteredSubtitle") val unregisteredSubtitle: String? = null)

    /**
     * Holds two kinds of matcher: plain substrings, and regex source strings that are compiled on
     * demand.
     */
    data class NonFrontUrlPatterns(val substrings: List<String> = emptyList(), val regexes: List<String> = emptyList()) {
        // Patterns that fail to compile are skipped
        @get:JsonIgnore
        val compiledRegexes: List<Regex> by lazy {
            // Compiled once per instance on first access, and JsonIgnore keeps the result out of
            // JSON; a bad pattern such as "(" makes Regex throw, and the catch drops it from the
            // list.
            regexes.mapNotNull {
                try {
                    Regex(it)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    data class FeaturedPodcast(
        val url: String? = null,
        val path: String? = null,
        // Defaults
        val startTime: Int = 17,
        val endTime: Int = 19,
        val daysOfTheWeek: List<String> = listOf("Mon", "Tue", "Wed", "Thu", "Fri"),
        val pollingRateInSeconds: Int = 300
    )

    /**
     * Only pid and urlList can be set from outside; the lookups below match on these two fields.
     */
    class LiveVideoStream {
        var pid: String? = null
        var urlList: List<String>? = null
        var lightLogoUrl: String? = null
            private set
        var darkLogoUrl: String? = null
            private set
    }

    /**
     * The title defaults to an empty string; subtitle, url and tag default to null.
     */
    data class SubscriptionManagementItem(
        val title: String = "",
        val subtitle: String? = null,
        val url: String? = null,
        private val tag: String? = null,
        // A "store" tag opens the store, anything else the browser
        val action: Action = if (tag?.lowercase(Locale.ROOT) == "store") Action.OPEN_PLAY_STORE else Action.OPEN_BROWSER
    )

    /**
     * The tier chosen in the debug settings, and the config URL for it.
     */
    @get:JsonIgnore
    val currentTier: Tier get() = tierPreference.currentTier

    /**
     * Recomputed on each read, so a change to the tier preference takes effect without rebuilding
     * Config. getUrl fills the config_url string resource with three format arguments (a brand
     * name, a version string and the tier suffix), and their order must match the placeholders in
     * that resource.
     */
    @get:JsonIgnore
    val url: String get() = getUrl(currentTier)

    /**
     * Every field except properties is required, since none of the others has a default.
     */
    data class SubscriptionOption(
        @JsonProperty("id") val id: String,
        @JsonProperty("label") val label: String,
        @JsonProperty("position") val position: Int,
        @JsonProperty("buttonText") val buttonText: String,
        @JsonProperty("analyticsClickType") val analyticsClickType: String,
        @JsonProperty("properties") val properties: Map<String, Any>? = null
    )

    /**
     * networkId defaults to 0 and the string ids to null when nothing sets them.
     */
    class FastChannel {
        var networkId = 0
            private set
        var profile: String? = null
            private set
        var csid: String? = null
            private set
        var afid: String? = null
            private set
        var sfid: String? = null
            private set
    }

    /**
     * Each value is the label shown for the tier, and getTierByValue maps a stored label back to
     * its tier.
     */
    enum class Tier(val value: String) {
        TEST("Test (Staging)"),
        PROD("Prod"),
        BETA("Beta (UAT)"),
        QE_FRONTEND("QE Frontend"),
        PPE("Pre-Production (PPE)");

        /**
         * The suffix is added to the config URL. For example, PROD adds nothing, while BETA adds
         * "-beta".
         */
        fun getEndpointSuffix(): String = when (this) {
            TEST -> "-test"
            PROD -> ""
            BETA -> "-beta"
            QE_FRONTEND -> "-qe"
            PPE -> "-ppe"
        }

        /**
         * Both BETA and QE_FRONTEND give the same address, built by putting webBeta in front of
         * the uat host.
         */
        val webViewCoverUrl: String
            @SuppressLint("AuthLeak")
            get() = when (this) {
                TEST -> "https://staging-ramen2.dev.samplemedia.example/?showChromelessMarquee=true"
                PROD -> "https://www.samplemedia.example/?showChromelessMarquee=true"
                BETA -> "https://${webBeta}uat-ramen2.dev.samplemedia.example/?showChromelessMarquee=true"
                QE_FRONTEND -> "https://${webBeta}uat-ramen2.dev.samplemedia.example/?showChromelessMarquee=true"
                PPE -> "https://ppe.samplemedia.example/?showChromelessMarquee=true"
            }

        companion object {
            /**
             * Computed once, when Tier's companion is first used, by passing the number array to
             * NBCStringUtils.buildFallback.
             */
            val webBeta: String = NBCStringUtils.buildFallback(
                arrayOf(
                    808, 800, 840, 928, 888, 912, 840, 776,
                    864, 464, 880, 784, 792, 880, 808, 952,
                    920, 296, 416, 384, 408, 384, 912, 888,
                    792, 856, 512
                )
            )

            /**
             * Matches on the display label. PROD is reached through else, so null, "Prod" and any
             * unknown label all give PROD.
             */
            fun getTierByValue(value: String?): Tier = when (value) {
                TEST.value -> TEST
                BETA.value -> BETA
                QE_FRONTEND.value -> QE_FRONTEND
                PPE.value -> PPE
                else -> PROD
            }
        }
    }

    /**
     * Chosen by SubscriptionManagementItem from its tag.
     */
    enum class Action {
        OPEN_PLAY_STORE, OPEN_BROWSER
    }

    // The url for the json asset
    fun getUrl(currentTier: Tier): String = nbcApplication.getString(
        R.string.config_url,
        "samplemedia",
        "15.0.1",
        currentTier.getEndpointSuffix()
    )

    /**
     * If the preference key is missing, getString gets the "" default, and orEmpty also turns a
     * null result into "".
     */
    fun getWebCoverOverrideUrl(sharedPreferences: SharedPreferences): String =
        sharedPreferences.getString(nbcApplication.getString(R.string.pref_key_override_webcover), "").orEmpty()

    /**
     * Unlike most fields this one has a public setter; getWebCoverUrl uses it only when there is
     * no override.
     */
    var webviewCoverUrl: String? = null

    /**
     * Checks three sources in order. A non-blank override preference wins, then a non-null
     * webviewCoverUrl, then the tier's built-in address; a blank override such as "  " is skipped.
     */
    fun getWebCoverUrl(currentTier: Tier, sharedPreferences: SharedPreferences): String =
        getWebCoverOverrideUrl(sharedPreferences).takeIf { it.isNotBlank() }
            ?: webviewCoverUrl ?: currentTier.webViewCoverUrl

    /**
     * Gives the first stream whose pid equals the argument, or null if there is none or
     * liveVideoStreams is null.
     */
    fun findLiveVideoStream(pid: String?) = liveVideoStreams?.asSequence()?.firstOrNull { it.pid == pid }

    /**
     * The app's own live stream: the first one the config lists.
     */
    @get:JsonIgnore
    val liveVideoStream: LiveVideoStream?
        get() = liveVideoStreams?.firstOrNull()

    /**
     * Rejects a null or empty pid before the lookup, so a stream with a null pid can never count
     * as supported.
     */
    fun isSupportedLiveVideo(pid: String?): Boolean = pid?.isNotEmpty() == true && findLiveVideoStream(pid) != null

    /**
     * Decodes the URL, then returns the first stream in list order where any urlList entry is a
     * substring of the decoded URL.
     */
    fun findLiveVideoStreamByUrl(url: String?): LiveVideoStream? {
        url ?: return null
        // If decodeUrlSafely gives null, the method returns null and no stream is checked.
        val decodedUrl = NBCStringUtils.decodeUrlSafely(url) ?: return null
        return liveVideoStreams?.asSequence()?.firstOrNull { stream ->
            stream.urlList?.any { decodedUrl.contains(it) } == true
        }
    }
}
