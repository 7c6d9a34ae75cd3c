/*
 * Holds the app's remote configuration: it fetches JSON over HTTP, keeps the parsed Config in
 * memory, persists it to shared preferences, and turns its templates into endpoint URLs. Config is
 * first read back from the stored JSON at construction, and retrieveAppConfig replaces it once a
 * load succeeds. Callers asking for feed, get-by-URL or asset endpoints receive Observables that
 * wait on per-load BehaviorSubjects, which are fed when the load ends. Separately, two blocking
 * helpers copy the top-level fields of other config documents into plain or protected preferences,
 * and the advertising ID is fetched once on an IO thread.
 */
package com.brarelia.newsappcommon.application

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.GlobalVals
import com.brarelia.newsappcommon.utils.stumplate
import okhttp3.Request
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import java.util.HashMap
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException

class ApplicationConfiguration(
        private val context: Context,
        private val application: NBCApplication,
        private val objectMapper: ObjectMapper,
        private val appPrefs: SharedPreferences,
        private val etagManager: EtagManager
) {
    /** The older form: the parts the app module holds. */
    constructor() : this(D.I().context, D.I().application, D.I().objectMapper, D.I().sharedPreferences, D.I().etagManager)

    private val TAG = "ApplicationConfiguration"

    fun getAppPrefs(): SharedPreferences = appPrefs

    /** Keys and secrets of the SSL app config, kept apart from the app prefs. */
    fun getAppPrefsProtected(): SharedPreferences =
            context.getSharedPreferences("AppConfigProtected", Context.MODE_PRIVATE)

    /**
     * Loads the SSL app config (GlobalVals.URL_APP_CONFIG_SSL) and stores each top-level value in the
     * protected prefs; the older generation's app config (GlobalVals.URL_APP_CONFIG: adLookup, ...) in
     * the app prefs. Blocking: callers run them off the main thread.
     */
    fun retrieveAppConfigSSL() = retrieveAppConfigValues(GlobalVals.URL_APP_CONFIG_SSL, getAppPrefsProtected())
    fun retrieveAppConfigValues() = retrieveAppConfigValues(GlobalVals.URL_APP_CONFIG, appPrefs)

    /**
     * Runs a synchronous call and only writes when the response is successful; any thrown
     * exception is logged and swallowed, so a failed fetch leaves the earlier stored values
     * untouched.
     */
    private fun retrieveAppConfigValues(url: String, prefs: SharedPreferences) {
        try {
            D.I().standardHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return
                val editor = prefs.edit()
                // Scalar nodes are stored as their text and objects or arrays as their JSON
                // source, so {"a":1,"b":{"c":2}} stores a="1" and b="{\"c\":2}".
                objectMapper.readTree(response.body!!.string()).fields().forEach {
                    editor.putString(it.key, if (it.value.isValueNode) it.value.asText() else it.value.toString())
                }
                // apply() writes asynchronously; a read right after this may still return the
                // previous values on other processes, though this process sees the new ones
                // immediately.
                editor.apply()
            }
        } catch (e: Exception) {
            NBCLog.w(TAG, url, e)
        }
    }

    /** Inline ad positions of the section covers, by device class (the size maps of adConfig.sectionInline). */
    fun getPhoneInlineAdLocations() = inlineAdLocations("phone")
    fun getTabletPortraitInlineAdLocations() = inlineAdLocations("tabletPortrait")
    fun getTabletLandscapeInlineAdLocations() = inlineAdLocations("tabletLandscape")
    fun getSmallTabletPortraitInlineAdLocations() = inlineAdLocations("smallTabletPortrait")
    fun getSmallTabletLandscapeInlineAdLocations() = inlineAdLocations("smallTabletLandscape")

    /**
     * Returns an empty map both when section inline ads are disabled and when the config has no
     * size map for the given device class.
     */
    private fun inlineAdLocations(deviceClass: String): Map<Int, String> =
            if (!config.adConfig.sectionInline.enabled) emptyMap()
            else config.adConfig.sectionInline.sizeMaps[deviceClass] ?: emptyMap()

    /** The ad sizes of each ad unit of adConfig, in the older model's form. */
    fun getAdSizeMap(): HashMap<String, ArrayList<com.brarelia.newsappcommon.model.data.AdInfo.AdSize>> {
        // Builds a fresh map on each call, so callers may mutate the result without touching
        // config.
        val map = HashMap<String, ArrayList<com.brarelia.newsappcommon.model.data.AdInfo.AdSize>>()
        config.adConfig.adunits.forEach { (name, unit) ->
            map[name] = ArrayList(unit.sizes.map { com.brarelia.newsappcommon.model.data.AdInfo.AdSize(it.width, it.height) })
        }
        return map
    }

    /**
     * Preference key under which the whole Config is saved as JSON by retrieveAppConfig and read
     * back at construction.
     */
    private val appConfigPref = "appConfig"

    var versionName = "1.0"
        private set

    /**
     * With nothing stored, "{}" deserializes to a Config whose fields all keep their declared
     * defaults.
     */
    var config: Config = objectMapper.readValue<Config>(appPrefs.getString(appConfigPref, "{}"), Config::class.java) ?: Config()
    private var loadTestAppconfig = false
    /**
     * Written from an IO thread by loadDeviceAdvertisingId and read from any thread, hence
     * volatile; it stays null until that lookup finishes or if the ID is unavailable.
     */
    @Volatile private var deviceAdvertisingId: String? = null

    init {
        versionName = D.I().appVals.versionName
        // An empty resource key disables the test-config switch instead of reading a preference
        // under an empty name.
        loadTestAppconfig = D.I().resources.getString(R.string.pref_key_load_test_appconfig).let { key ->
            if (key.isNullOrEmpty()) false
            else appPrefs.getBoolean(key, false)
        }
        // Starts an asynchronous lookup; the constructor returns before the ID is known.
        loadDeviceAdvertisingId()
    }

    fun setLoadTestAppconfig(value: Boolean) { loadTestAppconfig = value }

    fun getDeviceAdvertisingId() = deviceAdvertisingId
    fun setDeviceAdvertisingId(value: String?) { deviceAdvertisingId = value }

    /**
     * Each subject carries one value per load; endpoint getters take first() of whichever subject
     * is current at call time.
     */
    private var feedConfigTemplateSubject = BehaviorSubject.create<String>()
    private var supplementalFeedConfigTemplateSubject = BehaviorSubject.create<String?>()
    private var getByUrlTemplateSubject = BehaviorSubject.create<String>()
    private var assetsTemplateSubject = BehaviorSubject.create<String>()
    private var appConfigUpdateSubject = BehaviorSubject.create<Void?>()

    fun retrieveAppConfig() {
        // Fresh subjects make endpoint requests issued from now on wait for this load's outcome
        // rather than reuse values from an earlier load.
        feedConfigTemplateSubject = BehaviorSubject.create()
        supplementalFeedConfigTemplateSubject = BehaviorSubject.create()
        getByUrlTemplateSubject = BehaviorSubject.create()
        assetsTemplateSubject = BehaviorSubject.create()
        appConfigUpdateSubject = BehaviorSubject.create()

        // Captured before the load so the stored index can be compared with the incoming one after
        // config is replaced.
        val currentLKGIndex = config.contentLKGIndexAndroid
        D.I().apiManager.loadAppConfig()
                .doOnTerminate {
                    // doOnTerminate fires on both completion and error; after a successful result
                    // the templates come from the new config, and after an error (including "no
                    // new data") they come from the config already held.
                    feedConfigTemplateSubject.onNext(config.feedConfigEndpointTemplate)
                    // Looks up the supplemental feed by build flavor; a flavor with no entry emits
                    // null, which getSupplementalFeedConfigEndpoint passes through.
                    supplementalFeedConfigTemplateSubject.onNext(config.platformSupplementalFeeds[
                            D.I().appVals.buildFlavor])
                    getByUrlTemplateSubject.onNext(config.getByURLEndpointTemplate)
                    assetsTemplateSubject.onNext(config.assetsEndpointTemplate)
                }
                .subscribe({
                    // The raw result is persisted before config is swapped, so the next
                    // construction starts from the same config now in memory.
                    appPrefs.edit().run {
                        putString(appConfigPref, objectMapper.writeValueAsString(it.result))
                        apply()
                    }
                    config = it.result
                    // Must run after the swap but uses the index captured earlier, for example
                    // stored 3 and fetched 4 triggers a reset while 4 and 4 does not.
                    checkForDBUpgrade(currentLKGIndex, it.result.contentLKGIndexAndroid)
                    // Reached only after the result has been stored and the upgrade check has run.
                    it.confirmEtag()
                    // Signals listeners only on a successful new result; errors and "no new data"
                    // do not emit here.
                    appConfigUpdateSubject.onNext(null)
                }, {
                    if (it is SSLPeerUnverifiedException) {
                        // Toast must be shown from the main looper, while this error callback may
                        // run on another thread, so both the toast and the report are posted
                        // there.
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, "Error loading data: unable to verify secure connection.", Toast.LENGTH_LONG).show()
                            D.I().crashManager.reportNonfatal(it, "retrieveAppConfig")
                        }
                    }
                    else if (it !is ApiManager.NoNewDataException) {
                        D.I().crashManager.reportNonfatal(it, "retrieveAppConfig")
                    }
                    else {
                        // "No new data" is an expected outcome and is only logged, not reported as
                        // a crash.
                        NBCLog.i(TAG, "No change to appconfig")
                    }
                })
    }

    // A higher content LKG index invalidates cached etags and stored content
    private fun checkForDBUpgrade(currentLKGIndex: Int, newLKGIndex: Int) {
        // Only a strictly higher index clears etags and resets the model store; an equal or lower
        // index keeps cached content.
        if (newLKGIndex > currentLKGIndex) {
            etagManager.clearEtags()
            D.I().nbcModelStore.dangerous.reset()
        }
    }

    fun isDebugMode(): Boolean {
        var isDebug = false

        try {
            var app_info: ApplicationInfo =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // Reads the debuggable flag of this app's own package; a lookup failure is logged and
            // reported as not debug.
            isDebug = (app_info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
        }

        return isDebug
    }

    /**
     * Returns "dev" when useTestAds is set and "prod" otherwise, matching the choice made in
     * getVideoPrerollConfigData.
     */
    fun getMpsServer(): String = if (useTestAds) "dev" else "prod"

    var useTestAds = false

    fun getVideoPrerollConfigData(): Config.AdConfig.VideoPreroll.Data =
            if (useTestAds) config.adConfig.videoPreroll.test
            else config.adConfig.videoPreroll.production

    /**
     * The model check ignores case, so "aftm" or "AFTM" both select the no-HLS player profile.
     */
    fun getAndroidPlayerProfile(): String = if (Build.MODEL.equals("AFTM", true))
        getVideoPrerollConfigData().AndroidPlayerProfileNoHLS else getVideoPrerollConfigData().AndroidPlayerProfile

    /**
     * Jackson-bound model of the app config JSON; every field has a default, so keys missing from
     * the document leave the default in place.
     */
    class Config {
        var contentLKGIndexAndroid = 0
            private set

        val feedConfigEndpointTemplate = ""
        val getByURLEndpointTemplate = ""
        val assetsEndpointTemplate = ""

        val aboutAppURL = ""
        val termsOfServiceURL = ""
        val privacyURL = ""

        val excludeAsExternalLinkList: Array<String> = arrayOf()

        /**
         * Host names used by isUrlFromValidStoryHost, which also accepts any subdomain of each.
         */
        val validStoryHosts: Array<String> = arrayOf(
                "www.newsapp.example",
                "newsapp.example",
                "newsapp-short.example",
                "www.morningshow.example",
                "morningshow.example"
        )

        /**
         * Read as regular expressions, the second entry matches any path containing a dot followed
         * by at least one character, such as "/img/logo.png".
         */
        val nonStoryPathPatterns: Array<String> = arrayOf(
                "/news/api/channels/.*",
                ".*\\..+",
                "/widget/.*"
        )

        val nonStoryQueryTerms: Array<String> = arrayOf(
                "notadreamystory",
                "brarelia.json"
        )

        val feedUpdateIntervalInSeconds = 300

        val shows = listOf<ShowData>()

        val heroCellBroadcastLabel = ""
        val heroCellBroadcastLabelTablet = ""

        val headerAssetURLs = mapOf<String, String>()

        val externalWebSearchUrl = ""

        val appIndexingEnabled = true

        val castApplicationId = "CC1AD845"

        val googlePlayApp = listOf(AppStoreData(""))
        val kindleApp = listOf(AppStoreData(""))

        val adConfig = AdConfig()

        val featureConfigAndroid = FeatureConfig()

        val comScore = mapOf<String, Map<String, String>>()

        /**
         * Base for feature blocks that share an "enabled" flag, false unless the JSON turns it on.
         */
        open class FeatureSpec {
            var enabled = false
                private set
        }

        class FeatureConfig {
            /**
             * The JSON names differ from the Kotlin names, so the config keys are livevideomarquee
             * and resultsmarquee.
             */
            @JsonProperty("livevideomarquee") val liveTicker = LiveTicker()
            @JsonProperty("resultsmarquee") val webMarquee = WebMarquee()
            val refreshFeedPush = RefreshFeedPush()
        }

        class LiveTicker(
                val feedId: String = "livevideo",
                val showLiveButton: Boolean = true
        ) : FeatureSpec()

        class WebMarquee(
                val widgetUrl: String = ""
        ) : FeatureSpec()

        class RefreshFeedPush(
                val pushTag: String? = null
        ) : FeatureSpec()

        class AdConfig : AdInfo() {
            val sectionInline = SectionInline()
            val videoPreroll = VideoPreroll()

            fun getAdLocations(context: Context): Map<Int, String> {
                return if (!sectionInline.enabled) emptyMap()
                else {
                    // The size map key comes from a resource string, so each resource
                    // configuration picks its own device class; a key absent from sizeMaps yields
                    // an empty map.
                    val adLocations = context.resources.getString(R.string.ad_locations_key)
                    sectionInline.sizeMaps[adLocations] ?: emptyMap()
                }
            }

            class VideoPreroll {
                val enabled = true
                val skipOneAdEachDay = true

                val production = Data()
                val test = Data()

                /**
                 * One set of preroll settings; VideoPreroll holds a production and a test copy,
                 * and getVideoPrerollConfigData picks between them with useTestAds.
                 */
                class Data {
                    val serverUrl = ""

                    var networkID = 0
                        private set
                    var assetFallbackID = 0
                        private set
                    var siteSectionNetworkID = 0
                        private set
                    var siteSectionFallbackID = 0
                        private set
                    var videoAssetNetworkID = 0
                        private set

                    // Explicit names keep the capitalised JSON keys bound exactly as written.
                    @JsonProperty("AndroidPlayerProfile")
                    val AndroidPlayerProfile = ""

                    @JsonProperty("AndroidPlayerProfileNoHLS")
                    val AndroidPlayerProfileNoHLS = ""
                }
            }

            /**
             * Apart from "enabled", every key under sectionInline is taken as a device class
             * mapping to a size map.
             */
            class SectionInline {
                var enabled = true

                private val _sizeMaps: MutableMap<String, Map<Int, String>> = HashMap()
                /**
                 * The any-getter writes the collected size maps back as top-level keys, so a
                 * Config saved to preferences and read again keeps them.
                 */
                @get:JsonAnyGetter val sizeMaps: Map<String, Map<Int, String>> = _sizeMaps

                @JsonAnySetter fun setSizeMap(key: String, value: Map<Int, String>) = _sizeMaps.put(key, value)
            }
        }

        data class ShowData(
                @JsonProperty("feedId") val feedId: String,
                @JsonProperty("showPlateURL") val showPlateURL: String
        )

        /**
         * Accepts a URL whose host equals a listed host or ends with "." plus it, ignoring case:
         * "m.newsapp.example" passes, while "othernewsapp.example" fails because it lacks the
         * leading dot.
         */
        public fun isUrlFromValidStoryHost(url: String): Boolean {
            val urlHost = Uri.parse(url).host
            /**
             * URLs without a host, such as relative paths, are rejected before matching.
             */
            if (urlHost.isNullOrEmpty()) return false
            validStoryHosts.forEach {
                if (urlHost!!.equals(it, ignoreCase = true) ||
                        urlHost.endsWith(".$it", ignoreCase = true)) return true
            }
            return false
        }

        val platformSupplementalFeeds = mapOf<String, String>()

        val showplateAssetURLs = mapOf<String, String>()

        data class AppStoreData(
                @JsonProperty("url") val url: String
        )

        class PushConfig {
            var articlePromo: PushPromo? = null
                private set
            var frontPromo: PushPromo? = null
                private set
            var onboarding: PushOnboarding? = null
                private set
            val promoLookup = mapOf<String, String>()
            val defaultTags = mapOf<String, PushTag>()
            val followingTags = PushTag()
            val notFollowingTags = PushTag()
            val tagLookup = mapOf<String, String>()
            // Any key under pushNotifications that has no matching property lands here and can be
            // read as a promo through getPromo.
            private val _anyMap: MutableMap<String, Any?> = HashMap()
            @get:JsonAnyGetter val anyMap: Map<String, Any?> = _anyMap
            @JsonAnySetter fun setAnyMap(key: String, value: Any?) = _anyMap.put(key, value)

            // "frontPromo" is served from its typed property; every other key, including null, is
            // looked up among the unmatched entries.
            fun getPromo(key: String?): PushPromo? {
                return when (key) {
                    "frontPromo" -> frontPromo
                    else -> {
                        val entry = anyMap[key]
                        // Only map-shaped entries become promos; each field is cast safely, so a
                        // wrong type gives null for that field and a missing or non-map entry
                        // gives null overall.
                        if (entry is Map<*, *>) PushPromo(
                                entry["enabled"] as? Boolean,
                                entry["phoneLocation"] as? Int,
                                entry["tabletLocation"] as? Int,
                                entry["subscribedTag"] as? String
                        ) else null
                    }
                }
            }

            class PushOnboarding {
                val enabled: Boolean? = false
                val promoUrl = ""
                val phoneLocation: Int? = 1
            }

            class PushPromo(
                    val enabled: Boolean? = false,
                    val phoneLocation: Int? = 5,
                    val tabletLocation: Int? = 5,
                    val subscribedTag: String? = ""
            )

            class PushTag {
                val title = ""
                val description = ""
                val imageAndroid = ""
            }
        }

        val pushNotifications = PushConfig()
    }

    /**
     * Filled in order with app name, platform, tier and version by getAppConfigEndpoint.
     */
    private val APP_CONFIG_URL_TEMPLATE =
            "https://deviceservices.example/config/%s-%s/%s/%s"

    /**
     * These names are the placeholder keys handed to stumplate when filling the endpoint templates
     * below.
     */
    val APP_NAME_ARGUMENT = "appName"
    val PLATFORM_ARGUMENT = "platform"
    val APP_VERSION_ARGUMENT = "appVersion"
    val APP_TIER_ARGUMENT = "appTier"
    val AD_SERVER_TIER_ARGUMENT = "adServerTier"
    val ASSET_TYPE_ARGUMENT = "assetType"
    val URL_ARGUMENT = "url"

    private val BETA_VALUE = "beta"
    private val PROD_VALUE = "prod"
    private val TEST_VALUE = "test"

    fun getAppConfigEndpoint(appName: String, platformName: String): String {
        // The test-config switch outranks the build type, so a debug build with it set still gets
        // the "test" tier.
        val tier = when {
            loadTestAppconfig -> TEST_VALUE
            isDebugMode() -> BETA_VALUE
            else -> PROD_VALUE
        }
        // For app "news", platform "android", a debug build and version "1.0", this yields
        // ".../config/news-android/beta/1.0".
        return String.format(Locale.US, APP_CONFIG_URL_TEMPLATE, appName, platformName, tier, versionName)
    }

    fun getFeedConfigEndpoint(appName: String, platformName: String) =
            feedConfigTemplateSubject.first().map {
                it.stumplate(mapOf(
                        APP_NAME_ARGUMENT to appName,
                        PLATFORM_ARGUMENT to platformName,
                        APP_VERSION_ARGUMENT to versionName,
                        APP_TIER_ARGUMENT to if (isDebugMode()) BETA_VALUE else PROD_VALUE
                ))
            }

    /**
     * Emits null when the build flavor has no supplemental feed in the config.
     */
    fun getSupplementalFeedConfigEndpoint(): Observable<String?> {
        return supplementalFeedConfigTemplateSubject.first()
    }

    /**
     * Unlike the feed and asset endpoints, the ad server tier here is chosen by the caller rather
     * than derived from the build.
     */
    fun getGetByUrlEndpoint(appName: String, platformName: String, adServerTier: String,
                            assetType: String, urlToLookup: String): Observable<String> =
            getByUrlTemplateSubject.first().map {
                it.stumplate(mapOf(
                        APP_NAME_ARGUMENT to appName,
                        PLATFORM_ARGUMENT to platformName,
                        APP_VERSION_ARGUMENT to versionName,
                        AD_SERVER_TIER_ARGUMENT to adServerTier,
                        ASSET_TYPE_ARGUMENT to assetType,
                        URL_ARGUMENT to urlToLookup
                ))
            }

    fun getAssetsEndpoint(appName: String, platformName: String): Observable<String> =
            assetsTemplateSubject.first().map {
                it.stumplate(mapOf(
                        APP_NAME_ARGUMENT to appName,
                        PLATFORM_ARGUMENT to platformName,
                        APP_VERSION_ARGUMENT to versionName,
                        APP_TIER_ARGUMENT to if (isDebugMode()) BETA_VALUE else PROD_VALUE
                ))
            }

    /**
     * Returns the first store entry for the build flavor, or null when that list is empty.
     */
    fun getAppstoreUrl(): String? =
            if (application.isAmazonFlavor) config.kindleApp.firstOrNull()?.url
            else config.googlePlayApp.firstOrNull()?.url

    private fun loadDeviceAdvertisingId() {
        // The advertising ID lookup blocks, so it runs on the IO scheduler and the result is
        // stored when it arrives; errors go to ReportErrorObserver and leave the ID null.
        Observable.create<String?> {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
            it.onNext(info?.id)
            it.onCompleted()
        }.subscribeOn(Schedulers.io()).subscribe(ReportErrorObserver("ApplicationConfiguration.loadDeviceAdvertisingId()") {
            setDeviceAdvertisingId(it)
        })
    }
}
