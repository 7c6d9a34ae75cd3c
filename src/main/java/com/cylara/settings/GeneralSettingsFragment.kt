/*
 * Builds a settings screen from preference XML and attaches behaviour to each entry. When debug
 * mode or a stored debug flag is on, it also adds debug preference XML. findPreferences fills the
 * nullable fields, and setupClicks reads those fields, so setupClicks must run after
 * findPreferences; any preference missing from the loaded XML stays null, and the safe calls skip
 * it. Legal and help links come from config values with fallback URLs, and clicking one opens a
 * browser and records a page-tracking event. Debug dialogs change the feed tier and environment
 * through injected preference stores, and repeated taps on version and build lead to a password
 * prompt that stores the debug flag.
 */
package com.cylara.settings

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.webkit.WebView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.SettingsActivity
import com.cylara.analytics.MParticleGlobalData
import com.cylara.analytics.NielsenActivity
import com.cylara.analytics.OneTrustComponent
import com.cylara.analytics.PageType
import com.cylara.application.NBCApplication
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BedrockEnvKey
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.model.structures.Config
import com.cylara.model.structures.FastChannelItem
import com.cylara.model.structures.TierPreference
import com.brarelia.newsappcommon.network.EtagManager
import com.cylara.signal.AgeSignalProvider
import com.cylara.signal.AgeSignalService
import com.cylara.signal.getGroupByName
import com.cylara.utils.ActivityStarter
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.NBCStringUtils
import com.cylara.utils.PopupUtils
import com.cylara.utils.UriHelper
import com.cylara.utils.WebViewUtils

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent

/**
 * The Koin inject delegates are lazy, but the property initializers below read modelStore and
 * nbcApplication. That forces those two to resolve while the fragment is being constructed.
 */
open class GeneralSettingsFragment : SettingsFragment(), KoinComponent {

    val nbcApplication by inject<NBCApplication>()
    val modelStore by inject<ModelStore>()
    /**
     * Read once at construction. The URL fields below are also computed only once from it, so they
     * keep those values for the life of this instance, even after the tier dialog calls
     * loadConfig.
     */
    private val config = modelStore.appConfig
    private val etagManager by inject<EtagManager>()

    /**
     * Taken from a string resource and placed into the fallback privacy URL and the fallback
     * California notice URL.
     */
    private val privacyParameter =
        nbcApplication.getString(R.string.config_privacy_url_parameter)
    /**
     * Each link uses the config value whenever it is non-null and the literal fallback otherwise.
     * An empty config string is not null, so it would be used as it is.
     */
    private val tosUrl = config.tosUrl ?: "https://www.media-group.example/terms"
    private val supplementalTosUrl = config.supplementalTosUrl
        ?: "https://www.news-site.example/subscribe/supplemental-terms"
    private val privacyUrl = config.privacyPolicyUrl
        ?: "https://www.media-group.example/privacy?intake=$privacyParameter"
    private val adChoicesUrl = config.adChoicesUrl
        ?: "https://www.media-group.example/privacy/cookies#accordionheader2"
    private val caNoticeUrl = config.caNotice
        ?: "https://www.media-group.example/privacy/california-consumer-privacy-act?intake=$privacyParameter"
    /**
     * Unlike the other links, the about fallback comes from a string resource instead of a
     * literal.
     */
    private val aboutUrl = config.aboutUrl ?: nbcApplication.getString(R.string.config_about_url)
    private val faqsUrl = config.faqsUrl ?: "https://support.news-site.example/hc/en-us"

    /**
     * Parses the URL and asks UriHelper whether it should open inside the app. If so, it returns
     * the URI with stay-in-app parameters added; if not, it returns the input string unchanged. It
     * is protected so subclasses can route their own links the same way.
     */
    protected fun getInternallyRenderedUrl(baseUrl: String): String {
        val originalUri = baseUrl.toUri()
        return if (UriHelper.shouldOpenInternally(originalUri)) {
            UriHelper.addStayInAppUriParameters(originalUri).toString()
        } else {
            baseUrl
        }
    }

    private val settingsClass = SettingsActivity::class.java
    /**
     * findPreferences assigns each of these. A field stays null when its key is not in the loaded
     * XML, for example a debug-only entry when the debug XML was not added.
     */
    private var shareApp: Preference? = null
    private var sendFeedback: Preference? = null
    private var openSourceLicense: Preference? = null
    private var launchDebug: Preference? = null
    private var featureFlags: Preference? = null
    private var privacy: Preference? = null
    private var doNotSell: Preference? = null
    private var adChoices: Preference? = null
    private var caNotice: Preference? = null
    private var termsOfService: Preference? = null
    private var supplementalTermsOfService: Preference? = null
    private var about: Preference? = null
    private var faqs: Preference? = null
    private var nielsen: Preference? = null
    private var version: Preference? = null
    private var build: Preference? = null
    private var brand: Preference? = null
    private var platform: Preference? = null
    private var testUrl: EditTextPreference? = null
    private var overrideWebCoverUrl: EditTextPreference? = null
    private var testFastChannelUrl: EditTextPreference? = null
    private var crashTest: Preference? = null
    private var feedTier: Preference? = null
    private var fontScale: Preference? = null
    private var newsletterCategory: PreferenceCategory? = null
    private var fakeAgeSignalPreference: SwitchPreference? = null
    private var ageGroupPreference: ListPreference? = null
    private var enableWebViewDebugging: SwitchPreference? = null

    /**
     * Tap counters for the hidden debug gesture. They reset only after both pass the threshold in
     * toggleDebugPref, so taps add up across any number of clicks on this instance.
     */
    private var buildClicks = 0
    private var versionClicks = 0

    private val ageSignalService: AgeSignalService by inject()
    private val sharedPreferences: SharedPreferences by inject()
    private var bedrockEnv: Preference? = null

    /**
     * Lists every BedrockEnvKey value and preselects the stored one. If the stored value is not in
     * the list, indexOf gives -1 and no item starts checked. Picking an item updates the summary
     * right away, saves the key, and closes the dialog.
     */
    private fun showBedrockEnvDialog() {
        val values = BedrockEnvKey.entries.map { it.value }
        val currentSelection = bedrockEnvPreference.getBedrockEnvKey().value
        val currentIndex = values.indexOf(currentSelection)

        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.pref_title_bedrock_env))
        builder.setSingleChoiceItems(
            values.toTypedArray(),
            currentIndex
        ) { dialog, which ->
            bedrockEnv?.summary = values[which]
            bedrockEnvPreference.setBedrockEnvKey(BedrockEnvKey.fromValue(values[which]))
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }

    /**
     * Same single-choice pattern as the environment dialog. Here a selection also updates the
     * analytics tier, clears stored ETags, reloads the config and posts a home-page reset, in that
     * order.
     */
    private fun showTierDialog() {
        val values = Config.Tier.entries.map { it.value }
        val currentSelection = tierPreference.getCurrentTier().value
        val currentIndex = values.indexOf(currentSelection)

        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.pref_title_feed_tier))
        builder.setSingleChoiceItems(
            values.toTypedArray(),
            currentIndex
        ) { dialog, which ->
            feedTier?.summary = values[which]
            tierPreference.setCurrentTier(Config.Tier.getTierByValue(values[which]))
            MParticleGlobalData.updateFeedTier()
            // Cleared before loadConfig, so the config reload starts without the ETags stored
            // earlier.
            etagManager.clearEtags()
            AppModule.apiManager.loadConfig()
            eventBus.post(MainActivity.ResetHomePageState())
            dialog.dismiss()
        }
        builder.create()
        builder.show()
    }

    /**
     * These are lazy delegates, so declaring them after the dialog methods is fine; they resolve
     * on first use inside those methods and the setup methods.
     */
    private val bedrockEnvPreference by inject<BedrockEnvPreference>()
    private val tierPreference by inject<TierPreference>()

    /**
     * Loads the main preference XML. It adds the debug XML when AppModule.isDebugMode is set or
     * when the stored flag written by toggleDebugPref is true. Because toggleDebugPref only writes
     * the flag, debug entries appear the next time this method runs, not right away.
     */
    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        if (AppModule.isDebugMode || sharedPreferences.getBoolean(getString(R.string.pref_key_enable_debug), false)) {
            // When ordering-as-added is turned off, androidx sorts preferences that have no
            // explicit order by title. This lets the merged debug entries sort among the others.
            preferenceScreen.isOrderingAsAdded = false
            addPreferencesFromResource(R.xml.debug_preference)
        }

        shareApp = findPreference(getString(R.string.pref_key_share_app))
        sendFeedback = findPreference(getString(R.string.pref_key_send_feedback))
        openSourceLicense = findPreference(getString(R.string.pref_key_open_source_license))
        launchDebug = findPreference(getString(R.string.pref_key_launch_debug))
        featureFlags = findPreference(getString(R.string.pref_key_feature_flags))
        launchDebug = findPreference(getString(R.string.pref_key_debug_details))
        privacy = findPreference(getString(R.string.pref_key_privacy))
        doNotSell = findPreference(getString(R.string.pref_key_do_not_sell))
        adChoices = findPreference(getString(R.string.pref_ad_choices))
        caNotice = findPreference(getString(R.string.pref_key_ca_notice))
        termsOfService = findPreference(getString(R.string.pref_key_terms_of_service))
        supplementalTermsOfService =
            findPreference(getString(R.string.pref_supplemental_terms_of_service))
        about = findPreference(getString(R.string.pref_key_about))
        faqs = findPreference(getString(R.string.pref_key_faqs))
        nielsen = findPreference(getString(R.string.pref_key_nielsen))
        version = findPreference(getString(R.string.pref_key_version))
        build = findPreference(getString(R.string.pref_key_build))
        brand = findPreference(getString(R.string.pref_key_brand))
        platform = findPreference(getString(R.string.pref_key_platform))
        testUrl = findPreference(getString(R.string.pref_key_test_url))
        overrideWebCoverUrl = findPreference(getString(R.string.pref_key_override_webcover))
        testFastChannelUrl = findPreference(getString(R.string.pref_key_test_fast_channel_url))
        crashTest = findPreference(getString(R.string.pref_key_crash_test))
        feedTier = findPreference(getString(R.string.pref_key_feed_tier))
        bedrockEnv = findPreference(getString(R.string.pref_key_bedrock_env))
        fontScale = findPreference(getString(R.string.pref_key_font_scale))
        // The safe cast makes the field null, instead of throwing, if the key resolves to a
        // preference that is not a category.
        newsletterCategory =
            findPreference<Preference>(getString(R.string.pref_key_newsletter_category)) as? PreferenceCategory
        fakeAgeSignalPreference = findPreference(getString(R.string.pref_key_fake_age_signal))
        ageGroupPreference = findPreference(getString(R.string.pref_key_age_group))
        // Kept as a local because only its listener is needed. Clicking posts a subscriptions
        // event with the FreeToSubscribed flow, and returning true marks the click as handled.
        val launchPaywall = findPreference<Preference>(getString(R.string.pref_key_launch_paywall))
        launchPaywall?.setOnPreferenceClickListener {
            AppModule.eventBus.post(
                BaseProfileFragment.Subscriptions(
                    flow = SubscriptionFlow.FreeToSubscribed.value
                )
            )
            true
        }
        enableWebViewDebugging =
            findPreference(getString(R.string.pref_key_enable_webview_debugging))
        // Applies the new switch value to WebView debugging for the whole process as soon as it
        // changes. Returning true lets the preference store the value.
        enableWebViewDebugging?.onPreferenceChangeListener =
            androidx.preference.Preference.OnPreferenceChangeListener { _, newValue ->
                WebView.setWebContentsDebuggingEnabled(newValue as Boolean)
                true
            }
    }

    private fun setupTestUrlClick() {
        testUrl?.onPreferenceChangeListener =
            androidx.preference.Preference.OnPreferenceChangeListener { preference, newValue ->
                val assetId = (newValue as String).trim()
                val bundle = Bundle().apply {
                    putString("id", assetId)
                    putBoolean("internal_intent", true)
                }
                // Uses the application context, so starting the activity does not depend on this
                // fragment being attached.
                val context = nbcApplication.applicationContext
                com.cylara.utils.ActivityStarter.startMainActivity(context, bundle)

                // Return false so the entered value isn't saved
                false
            }
    }


    /**
     * Builds a FastChannelItem with only webUrl set from the trimmed input and posts it for
     * routing on the event bus. It returns false for the same reason the test URL listener does.
     */
    private fun setupTestFastChannelUrlClick() {
        testFastChannelUrl?.onPreferenceChangeListener =
            androidx.preference.Preference.OnPreferenceChangeListener { preference, newValue ->
                val webUrl = (newValue as String).trim()
                val channelItem =
                    com.cylara.model.structures.FastChannelItem().apply { this.webUrl = webUrl }
                AppModule.eventBus.post(com.cylara.activities.MainActivity.RouteFastChannel(channelItem))

                // Return false so the entered value isn't saved
                false
            }
    }

    /**
     * Every step reads fields that findPreferences filled. setupFeatureClick and setupDebugClick
     * attach intents only if an activity is present at this point.
     */
    override fun setupClicks() {
        setupFeedbackClick()
        setupShareAppClick()
        setupOpenSourceLicense()
        setupAboutClick()
        // The URL is computed now, so the click listener keeps this resolved string rather than
        // recomputing it on each click.
        setupPreferenceClick(faqs, getInternallyRenderedUrl(faqsUrl))
        setupDebugClick()
        setupFeatureClick()
        setupPreferenceClick(termsOfService, getInternallyRenderedUrl(tosUrl))
        setupPreferenceClick(supplementalTermsOfService,getInternallyRenderedUrl(supplementalTosUrl))
        // The privacy links get the raw URL without getInternallyRenderedUrl, unlike the FAQ and
        // terms links above. A config label, when present, replaces the title from the XML.
        setupPrivacyPreferenceClick(privacy, privacyUrl, config.privacyLabels?.privacyPolicyLabel)
        setupPrivacyPreferenceClick(caNotice, caNoticeUrl, config.privacyLabels?.caNoticeLabel)
        setupPrivacyPreferenceClick(adChoices, adChoicesUrl, config.privacyLabels?.adChoicesLabel)
        setupNielsenClick()
        setupDoNotSellClick()
        setupInfo()
        setupTestUrlClick()
        setupTestFastChannelUrlClick()
        setupFeedTier()
        setupBedrockEnvironment()
        setupFontScale()
        setupPrivacy()
        setupCrashClick()
        setupFakeAgeSignal()
    }

    private fun setupFakeAgeSignal() {
        // Starting visibility follows the switch's stored checked state. A missing switch counts
        // as unchecked, so the age group list is hidden.
        val fakeAgeSignal = fakeAgeSignalPreference?.isChecked ?: false
        ageGroupPreference?.isVisible = fakeAgeSignal

        fakeAgeSignalPreference?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val enabled = newValue as Boolean
                ageGroupPreference?.isVisible = enabled

                true
            }
        ageGroupPreference?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue ->
                val group = (newValue as String).getGroupByName()
                AgeSignalProvider.buildNextAgeSignalResult(group)
                true
            }
    }

    /**
     * Prefers non-blank cookie-setting text from OneTrustComponent. If that text is null or blank,
     * it falls back to privacyChoicesLabel. The title is set even when setupDoNotSellClick later
     * hides the preference.
     */
    private fun setupPrivacy() {
        val cookieSettings = OneTrustComponent.getCookieSettingText(requireContext())

        val privacyChoicesLabel =
            cookieSettings?.takeIf { it.isNotBlank() } ?: privacyChoicesLabel()

        doNotSell?.title = privacyChoicesLabel
    }

    /**
     * Chooses the US or non-US variant for both the config label and the string resource, and the
     * config label wins when it is non-null. Example: a US user with no config label gets
     * privacy_choices_label; a non-US user with privacyChoicesLabelNonUS set gets that config
     * text.
     */
    private fun privacyChoicesLabel(): String {
        var defaultLabel = if (OneTrustComponent.isUserInUS()) {
            getString(R.string.privacy_choices_label)
        } else {
            getString(R.string.privacy_choices_label_non_us)
        }

        val configLabel = if (OneTrustComponent.isUserInUS()) {
            config.privacyLabels?.privacyChoicesLabel
        } else {
            config.privacyLabels?.privacyChoicesLabelNonUS
        }

        // Use config label if available, otherwise fall back to the string resources
        val labelText = (configLabel ?: defaultLabel)

        return labelText
    }

    /**
     * Fills the version and build summaries from DeviceInfoUtils. It sets summaries on brand and
     * platform but keeps both hidden.
     */
    private fun setupInfo() {
        version?.summary = DeviceInfoUtils.getVersionName()
        build?.summary = DeviceInfoUtils.getVersionCode()
        brand?.summary = "newssite"
        brand?.isVisible = false
        platform?.summary = "notamazon"
        platform?.isVisible = false
        brand?.setOnPreferenceClickListener {
            activity
            false
        }
        // Returning false leaves the click unconsumed, so any default handling for the preference
        // still runs after the counter increments.
        version?.setOnPreferenceClickListener {
            versionClicks++
            toggleDebugPref()
            false
        }
        build?.setOnPreferenceClickListener {
            buildClicks++
            toggleDebugPref()
            false
        }
    }

    /**
     * Both counters must exceed 4. Example: after 5 version taps and 4 build taps nothing happens;
     * the fifth build tap makes both counts 5 and opens the prompt. The counters reset before the
     * context check, so if the fragment is detached at that moment the taps are lost and no prompt
     * appears.
     */
    private fun toggleDebugPref() {
        if (versionClicks > 4 && buildClicks > 4) {
            versionClicks = 0
            buildClicks = 0
            val context = this.context ?: return

            PopupUtils.showPasswordDialog(
                context = context,
                title = "Debug Access",
                hint = "Enter debug password"
            ) { password ->
                if (verifyPassword(password)) {

                    // Writes the same key findPreferences checks. The core-ktx edit block applies
                    // the change asynchronously by default.
                    sharedPreferences.edit {
                        putBoolean(getString(R.string.pref_key_enable_debug), true)
                    }
                    Toast.makeText(context, "Debug settings enabled", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, "Incorrect password", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Uses exact, case-sensitive String equality; the input is not trimmed.
     */
    private fun verifyPassword(input: String): Boolean {
        val encoded = arrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)

        // Compare against the debug password rebuilt from its character codes
        val decoded = NBCStringUtils.buildFallback(encoded)
        return input == decoded
    }

    private fun setupFeedbackClick() {
        sendFeedback?.setOnPreferenceClickListener {
            activity?.let {
                // Reads modelStore.appConfig at click time, not the config snapshot taken at
                // construction.
                com.cylara.utils.ActivityStarter.startFeedbackEmailIntent(it, modelStore.appConfig.feedbackEmail)
            }
            true
        }
    }

    private fun setupOpenSourceLicense() {
        openSourceLicense?.setOnPreferenceClickListener {
            activity?.let { com.cylara.utils.ActivityStarter.setupOpenSourceLicence(it) }
            true
        }
    }

    private fun setupShareAppClick() {
        shareApp?.setOnPreferenceClickListener {
            activity?.let { com.cylara.utils.ActivityStarter.startShareAppEmailIntent(it) }
            true
        }
    }

    private fun setupAboutClick() {
        about?.setOnPreferenceClickListener {
            activity?.let {
                // The URL is resolved on each click. Tracking happens only when an activity is
                // present to open the browser.
                com.cylara.utils.ActivityStarter.startBrowser(it, getInternallyRenderedUrl(aboutUrl).toUri())
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            }
            true
        }
    }

    /**
     * Attaches an intent instead of a click listener, so the preference framework starts
     * SettingsActivity itself. The type is passed as an ordinal, so the receiving screen and this
     * code must agree on the order of SettingType's entries.
     */
    private fun setupFeatureClick() {
        val feedSettings = SettingType.FEATURE_SETTINGS
        activity?.let { activity ->
            val bundle = Bundle().apply {
                putInt("settingType", feedSettings.ordinal)
            }
            featureFlags?.intent = com.cylara.utils.ActivityStarter.getNewActivityIntent(
                activity,
                settingsClass,
                bundle
            )
        }
    }

    /**
     * launchDebug here is the preference found under pref_key_debug_details, the later of its two
     * assignments in findPreferences.
     */
    private fun setupDebugClick() {
        val debugSettings = SettingType.DEBUG_SETTINGS
        activity?.let { activity ->
            val bundle = Bundle().apply {
                putInt("settingType", debugSettings.ordinal)
            }
            launchDebug?.intent = com.cylara.utils.ActivityStarter.getNewActivityIntent(
                activity,
                settingsClass,
                bundle
            )
        }
    }

    /**
     * Opens the given URL exactly as passed and records a settings webview page view. It reports
     * the click as handled even when there is no activity and nothing opens.
     */
    protected fun setupPreferenceClick(preference: Preference?, url: String) {
        preference?.setOnPreferenceClickListener {
            activity?.let {
                com.cylara.utils.ActivityStarter.startBrowser(it, url.toUri())
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            }
            true
        }
    }

    private fun setupPrivacyPreferenceClick(
        preference: Preference?,
        url: String,
        label: CharSequence?
    ) {
        // A null label keeps the title from the XML.
        preference?.let {
            // Set the title from config if available
            label?.let { labelText ->
                it.title = labelText
            }

            // Set up the click handler
            setupPreferenceClick(it, url)
        }
    }

    private fun setupNielsenClick() {
        nielsen?.setOnPreferenceClickListener {
            // Opens the activity only when WebViewUtils.isPackageInstalled(true) is true. The
            // click is reported as handled in both cases.
            if (WebViewUtils.isPackageInstalled(true)) {
                startActivity(Intent(context, NielsenActivity::class.java))
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "webview")
            }
            true
        }
    }

    /**
     *  Hides doNotSell for age-restricted users; otherwise it opens the OneTrust preference center.
     */
    private fun setupDoNotSellClick() {
        // The local copy captures a non-null reference for the coroutine below, and returns early
        // when the preference is absent.
        val doNotSell = doNotSell ?: return

        // Runs in lifecycleScope, so the work is cancelled with the fragment's lifecycle. If no
        // activity is attached when the coroutine starts, the preference keeps its XML defaults
        // and gets no click handler.
        lifecycleScope.launch {
            val fragmentActivity = activity ?: return@launch
            val isUserInUS = OneTrustComponent.isUserInUS()

            if (ageSignalService.isAgeRestricted()) {
                doNotSell.isVisible = false
            } else {
                doNotSell.setOnPreferenceClickListener {
                    OneTrustComponent.showPreferenceCenter(fragmentActivity)
                    true
                }
                if (isUserInUS) {
                    doNotSell.icon =
                        ContextCompat.getDrawable(fragmentActivity, R.drawable.icon_ad_choices)
                } else {
                    // Outside the US, this hides whatever icon drawable is already set. A null
                    // icon means there is nothing to hide.
                    doNotSell.icon?.setVisible(false, true)
                }
            }
        }
    }

    /**
     * The summary shows the stored tier's value string. Clicking opens the tier dialog, which
     * changes both the summary and the stored tier.
     */
    private fun setupFeedTier() {
        feedTier?.summary = tierPreference.getCurrentTier().value
        feedTier?.setOnPreferenceClickListener {
            showTierDialog()
            true
        }
    }

    /**
     * Mirrors setupFeedTier for the environment key, using the injected BedrockEnvPreference.
     */
    private fun setupBedrockEnvironment() {
        bedrockEnv?.summary = bedrockEnvPreference.getBedrockEnvKey().value
        bedrockEnv?.setOnPreferenceClickListener {
            showBedrockEnvDialog()
            true
        }
    }

    private fun setupCrashClick() {
        crashTest?.setOnPreferenceClickListener {
            // The pattern ends in z, which needs a time zone. That is why the LocalDateTime is
            // converted with atZone before formatting; formatting it without a zone would fail.
            @SuppressLint("SimpleDateFormat") val dateTimeFormatter =
                DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm:ss z")
            // Throws on purpose from the click listener. The exception message carries the local
            // timestamp of the click.
            throw RuntimeException(
                "Debug initiated exception: ${
                    LocalDateTime.now().atZone(ZoneId.systemDefault())
                        .format(dateTimeFormatter)
                }"
            )
        }
    }

    private fun setupFontScale() {
        // Shows the raw float from the current configuration, for example 1.0 becomes "1.0". It is
        // read once during setup.
        fontScale?.summary = resources.configuration.fontScale.toString()
    }

    /**
     * Makes the newsletter category visible; it has no effect when the category was not found.
     */
    private fun updateProfileView() {
        newsletterCategory?.isVisible = true
    }

    /**
     * Runs the visibility update on every resume, so the category is shown again each time the
     * screen comes back.
     */
    override fun onResume() {
        super.onResume()
        updateProfileView()
    }
}
