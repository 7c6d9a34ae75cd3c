/*
 * Builds the About settings screen from the about_preferences XML. The base class's
 * onCreatePreferences first calls findPreferences, which loads the XML and looks up four
 * preferences by string-resource keys. It then calls setupClicks, so every field is set before a
 * setup method reads it. The title preference gets a build-info summary. The privacy, terms and
 * about preferences each open a browser at a URL from appConfig when clicked.
 */
package com.brarelia.newsappui.settings

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.preference.Preference
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import com.brarelia.newsappui.utils.ActivityStarter

class AboutSettingsFragment : SettingsFragment() {
    override val title: String = "About"

    /**
     * Each field stays null if its key is absent from the XML, and the matching setup method then
     * does nothing for it.
     */
    private var titlePref: Preference? = null
    private var privacy: Preference? = null
    private var termsOfService: Preference? = null
    private var about: Preference? = null

    /**
     * Called during onCreatePreferences
     * Initialize the preferences
     * @param rootKey
     */
    override fun findPreferences(rootKey: String?) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.about_preferences, rootKey)

        privacy = findPreference(getString(R.string.pref_key_privacy))
        termsOfService = findPreference(getString(R.string.pref_key_terms_of_service))
        titlePref = findPreference(getString(R.string.pref_key_title))
        about = findPreference(getString(R.string.pref_key_about))
    }

    /**
     * Called during onCreatePreferences
     * Setup the click listeners
     */
    override fun setupClicks() {
        setupTitlePref()
        setupPrivacyClick()
        setupTOSClick()
        setupAboutClick()
    }

    /**
     * Setups the title preference that shows app version and build info
     */
    private fun setupTitlePref() {
        titlePref?.let {
            try {
                // Flags 0 asks only for basic info about this app's own package; a
                // NameNotFoundException skips the assignment below, so the summary keeps whatever
                // the XML gave it.
                val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
                // The summary has four lines: version name, version code with a fixed build time,
                // template version and a fixed commit id. For example, versionName 3.1 and
                // versionCode 42 give a first line of "version 3.1" and a second line starting
                // "build 42".
                val packageInfoStr = "version ${pInfo.versionName}" +
                        "\nbuild ${pInfo.versionCode}" +
                        " time 2017-07-19 14:39" +
                        "\ntmplt ${D.I().templateHelpers.templateVersion}" +
                        "\ncommit 2fe05949"

                it.summary = packageInfoStr
            } catch (e: PackageManager.NameNotFoundException) {
                NBCLog.w("DEBUG", "", e)
            }
        }
    }

    /**
     * Setups the terms of service preference
     */
    private fun setupTOSClick() {
        termsOfService?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The URL is read from appConfig on each click, so a config loaded after setup is
                // used; returning true marks the click as handled.
                ActivityStarter.startBrowser(activity as Activity, Uri.parse(appConfig.config.termsOfServiceURL))
                true
            }
        }
    }

    /**
     * Setups the privacy preference
     */
    private fun setupPrivacyClick() {
        privacy?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ActivityStarter.startBrowser(activity as Activity, Uri.parse(appConfig.config.privacyURL))
                true
            }
        }
    }

    /**
     * Setups the about preference
     */
    private fun setupAboutClick() {
        about?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ActivityStarter.startBrowser(activity as Activity, Uri.parse(appConfig.config.aboutAppURL))
                true
            }
        }
    }
}
