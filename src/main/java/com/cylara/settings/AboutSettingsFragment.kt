/*
 * Builds the About settings screen: it loads preferences from an XML resource, shows the app's
 * version name and version code, opens legal and about pages in a browser, and opens
 * NielsenActivity. Each web link uses the URL from the shared Config when set and a fixed fallback
 * otherwise. findPreferences and setupClicks override hooks of SettingsFragment, while
 * onCreatePreferences adds setupInfo after the base call. Tapping the version and build rows each
 * more than four times flips a debug-settings flag in shared preferences.
 */
package com.cylara.settings

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.Preference

import com.cylara.R
import com.cylara.analytics.NielsenActivity
import com.cylara.analytics.PageType
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.utils.ActivityStarter

class AboutSettingsFragment : SettingsFragment() {
    private val config = Config.shared
    /**
     * Config values are read once, when the fragment instance is constructed; a null entry falls
     * back to the literal URL.
     */
    private val tosURL = config.tosUrl ?: "https://www.newsportal.example/pages/terms-of-service"
    private val privacyUrl = config.privacyPolicyUrl ?: "https://www.mediagroup.example/privacy/full-privacy-policy?brandA=Sample_News&intake=Sample_News"
    private val doNotSellUrl = config.doNotSellUrl ?: "https://www.mediagroup.example/privacy/notrtoo?brandA=Sample_News&intake=Sample_News"
    private val caNoticeUrl = config.caNotice ?: "https://www.mediagroup.example/privacy/california-consumer-privacy-act?intake=Sample_News"
    private val aboutUrl = config.aboutUrl ?: "https://www.newsportal.example/pages/about-news-digital"

    /**
     * Filled by findPreferences and left null when a key is absent from the XML, so every use goes
     * through a safe call.
     */
    private var privacy: Preference? = null
    private var doNotSell: Preference? = null
    private var caNotice: Preference? = null
    private var termsOfService: Preference? = null
    private var about: Preference? = null
    private var nielsen: Preference? = null
    private var version: Preference? = null
    private var build: Preference? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret = super.onCreateView(inflater, container, savedInstanceState)
        // Removes the list's default padding; listView may be null, hence the safe call.
        listView?.setPadding(0, 0, 0, 0)
        return ret
    }

    override fun onResume() {
        super.onResume()
        // Reports a page view every time the screen resumes, not only on first creation.
        AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about")
    }

    override fun findPreferences(rootKey: String?) {
        // The XML must be inflated before any lookup, since findPreference searches only the
        // loaded hierarchy.
        setPreferencesFromResource(R.xml.about_preferences, rootKey)

        privacy = findPreference(getString(R.string.pref_key_privacy))
        doNotSell = findPreference(getString(R.string.pref_key_do_not_sell))
        caNotice = findPreference(getString(R.string.pref_key_ca_notice))
        termsOfService = findPreference(getString(R.string.pref_key_terms_of_service))
        about = findPreference(getString(R.string.pref_key_about))
        nielsen = findPreference(getString(R.string.pref_key_nielsen))
        version = findPreference(getString(R.string.pref_key_version))
        build = findPreference(getString(R.string.pref_key_build))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // Runs after the base call so the version and build preferences, if looked up by then, get
        // their summaries and click handlers.
        setupInfo()
    }

    override fun setupClicks() {
        setupPreferenceClick(termsOfService, tosURL)
        setupPreferenceClick(privacy, privacyUrl)
        setupPreferenceClick(doNotSell, doNotSellUrl)
        setupPreferenceClick(caNotice, caNoticeUrl)
        setupPreferenceClick(about, aboutUrl)
        setupNielsenClick()
    }

    private fun setupInfo() {
        // These locals shadow the preference fields of the same name; the fields are reached
        // through this. below.
        var version: String? = null
        var build: Long? = null

        try {
            val packageManager = activity?.packageManager
            // Both the activity and its package manager must be present; otherwise packageInfo
            // stays null and both summaries get null-derived values.
            val packageInfo: PackageInfo? = if (activity != null && packageManager != null) {
                packageManager.getPackageInfo(activity?.packageName, 0)
            } else {
                null
            }

            // PackageInfoCompat gives the long version code on every API level.
            build = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it) }
            version = packageInfo?.versionName

            this.version?.summary = version
            this.build?.summary = build.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
        }

        this.version?.setOnPreferenceClickListener {
            versionClicks++
            toggleDebugPref()
            // Returning false leaves the click unconsumed.
            return@setOnPreferenceClickListener false
        }
        this.build?.setOnPreferenceClickListener {
            buildClicks++
            toggleDebugPref()
            return@setOnPreferenceClickListener false
        }
    }

    /**
     * Counters for the hidden debug toggle; they reset only after a toggle, so taps accumulate for
     * the life of this fragment instance.
     */
    private var versionClicks = 0
    private var buildClicks = 0

    private fun toggleDebugPref() {
        // Both counts must exceed 4, meaning at least five taps on each row in any order. Example:
        // five version taps then five build taps toggles on the tenth tap, and counting restarts
        // from zero.
        if (versionClicks > 4 && buildClicks > 4) {
            val sharedPrefs = AppModule.sharedPreferences
            // Flips the stored flag, treating an absent value as false, and shows a toast naming
            // the new state.
            if (!sharedPrefs.getBoolean(getString(R.string.pref_key_enable_debug), false)) {
                sharedPrefs.edit().putBoolean(getString(R.string.pref_key_enable_debug), true)
                        .apply()
                Toast.makeText(context, "Debug settings enabled", Toast.LENGTH_LONG).show()
            } else {
                sharedPrefs.edit().putBoolean(getString(R.string.pref_key_enable_debug), false)
                        .apply()
                Toast.makeText(context, "Debug settings disabled", Toast.LENGTH_LONG).show()
            }
            versionClicks = 0
            buildClicks = 0
        }
    }

    private fun setupPreferenceClick(preference: Preference?, url: String) {
        // The browser opens and a webview page view is logged only while the fragment has an
        // activity; the click is reported as handled either way.
        preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            activity?.let {
                ActivityStarter.startBrowser(it, Uri.parse(url))
                AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about", "webview")
            }
            return@OnPreferenceClickListener true
        }
    }

    private fun setupNielsenClick() {
        nielsen?.onPreferenceClickListener = Preference.OnPreferenceClickListener {

            // Starts an in-app activity rather than a browser, and logs the same webview page
            // event as the links.
            startActivity(Intent(context, NielsenActivity::class.java))
            AppModule.eventTracker.trackPage(PageType.TAB, "settings", "about", "webview")
            return@OnPreferenceClickListener true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
