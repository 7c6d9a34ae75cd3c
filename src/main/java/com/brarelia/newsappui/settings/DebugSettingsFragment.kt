/*
 * Builds a developer settings screen from the dev_preferences XML and attaches behaviour to each
 * of its eight preferences. Click handlers clear the ETag cache, reset the model store, toggle
 * test ads or copy the app database to external cache. Change handlers switch to a test app config
 * or post an analytics display event, and the push channel id is shown as a summary. Toggling test
 * ads and switching app config both clear stored ETags and then start the feeds service for a
 * manual refresh. While the fragment is resumed, the base class keeps it registered on the event
 * bus, so the onEventMainThread methods keep the ads title and push-tag summary in step with
 * changes made elsewhere.
 */
package com.brarelia.newsappui.settings

import android.content.Context
import android.content.Intent
import android.support.v7.preference.Preference
import android.widget.Toast
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappui.R
import com.brarelia.newsappui.preferences.NBCPushTagsPreference
import com.brarelia.newsappui.views.NBCSearchView
import com.urbanairship.UAirship
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class DebugSettingsFragment : SettingsFragment() {
    override val title: String = "Debug"

    private var resetEtagsCache: Preference? = null
    private var resetDatabase: Preference? = null
    private var debugAds: Preference? = null
    private var loadTestAppconfig: Preference? = null
    private var saveDBPref: Preference? = null
    private var analyticsDebug: Preference? = null
    private var uaTagsDebug: NBCPushTagsPreference? = null
    private var uaChannelId: Preference? = null

    /**
     * Both are taken from the injection graph when the fragment object is constructed, before any
     * lifecycle callback runs.
     */
    private val etagManager: EtagManager = D.I().etagManager
    private val appVals: ApplicationVals =  D.I().appVals


    /**
     * Called during onCreatePreferences
     * Initialize the preferences
     * @param rootKey
     */
    override fun findPreferences(rootKey: String?) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.dev_preferences, rootKey)

        resetEtagsCache = findPreference(getString(R.string.pref_key_reset_etags))
        resetDatabase = findPreference(getString(R.string.pref_key_reset_database))
        debugAds = findPreference(getString(R.string.pref_debug_ads))
        loadTestAppconfig = findPreference(getString(R.string.pref_key_load_test_appconfig))
        saveDBPref = findPreference(getString(R.string.pref_key_save_db))
        analyticsDebug = findPreference(getString(R.string.pref_key_analytics_log))
        // Cast so the push-tag subscriber below can call updateSummary on it.
        uaTagsDebug = findPreference(getString(R.string.pref_key_ua_subscribed_tags)) as NBCPushTagsPreference
        uaChannelId = findPreference(getString(R.string.pref_key_ua_channelid))
    }

    /**
     * Called during onCreatePreferences
     * Setup the click listeners
     */
    override fun setupClicks() {
        setupDevClicks()
    }

    /**
     * Setups the developer preferences including resetting ETags,
     * resetting the database, enabling debug ads, loading test appconfig json,
     * and saving the database
     */
    private fun setupDevClicks() {
        resetEtagsCache?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                etagManager.clearEtags()
                Toast.makeText(activity as Context, "ETags cache reset", Toast.LENGTH_SHORT).show()
                true
            }
        }

        resetDatabase?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Clears the ETags as well as the model store, so both are emptied together; the
                // reset-ETags preference above clears only the ETags.
                etagManager.clearEtags()
                modelStore.dangerous.reset()
                Toast.makeText(activity as Context, "Database cleared", Toast.LENGTH_SHORT).show()
                true
            }
        }

        debugAds?.let {
            // The title names the action a click will take: with test ads on it offers to disable
            // them, otherwise to enable them.
            it.setTitle(if (appConfig.useTestAds) R.string.pref_title_disable_debug_ads
            else R.string.pref_title_enable_debug_ads)

            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                toggleTestAds()
                true
            }
        }

        loadTestAppconfig?.let {
            it.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Called with the new value before the preference stores it; returning true
                    // accepts and saves it.
                    appConfig.setLoadTestAppconfig(newValue as Boolean)
                    etagManager.clearEtags()
                    fetchAppConfig()
                    return true
                }
            }
        }

        saveDBPref?.let {
            it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                exportDatabase()
                true
            }
        }

        analyticsDebug?.let {
            it.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    // Posts the new on/off state to event-bus subscribers, and the change is
                    // always accepted.
                    eventBus.post(DebugHelper.DisplayEvent(newValue as Boolean))
                    return true
                }
            }
        }

        uaChannelId?.let {
            // Read once when the screen is set up, so the summary does not follow later changes to
            // the channel id.
            it.summary = UAirship.shared().pushManager.channelId
        }
    }

    /**
     * Flips appConfig.useTestAds and sets the title to the opposite action. If test ads are on,
     * they are turned off and the title becomes the enable text, and the reverse. Either way it
     * then clears ETags and refetches the app config.
     */
    private fun toggleTestAds() {
        if (appConfig.useTestAds) {
            appConfig.useTestAds = false
            Toast.makeText(activity as Context,
                    "Test ad manifest disabled. Ads are back to normal",
                    Toast.LENGTH_LONG).show()
            debugAds?.setTitle(R.string.pref_title_enable_debug_ads)
        } else {
            appConfig.useTestAds = true
            Toast.makeText(activity as Context,
                    "Ads are now using test ad manifest.",
                    Toast.LENGTH_LONG).show()
            debugAds?.setTitle(R.string.pref_title_disable_debug_ads)
        }

        etagManager.clearEtags()
        fetchAppConfig()
    }

    /**
     * Saves the app database to the external cache directory
     */
    private fun exportDatabase() {
        // Does nothing when the fragment is detached. No toast appears when the external cache dir
        // is missing or not writable or the database file does not exist; only a thrown exception
        // produces the failure toast.
        activity?.let { a ->
            try {
                a.externalCacheDir?.let { exportDir ->
                    if (exportDir.canWrite()) {
                        var src: FileChannel
                        var dst: FileChannel

                        val currentDB = a.getDatabasePath("NeoModel.db")
                        // The copy keeps the database's file name, so each export overwrites the
                        // previous one in the same directory.
                        val backupDB = File(exportDir, "NeoModel.db")

                        if (currentDB.exists()) {
                            src = FileInputStream(currentDB).channel
                            try {
                                dst = FileOutputStream(backupDB).channel
                                // Copies the whole file in one call; the channels are closed
                                // whether or not the copy succeeds.
                                try {
                                    dst.transferFrom(src, 0, src.size())
                                } finally {
                                    dst.close()
                                }
                            } finally {
                                src.close()
                            }

                            // The toast is shown only when a database file existed and was
                            // copied.
                            Toast.makeText(a, "Saved NeoModel.db to " + backupDB.absolutePath, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, including ones from opening or copying the files, is printed and
                // reported with a toast.
                e.printStackTrace()
                Toast.makeText(a, "Failed to save NeoModel.db", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Manually tells the FeedsService to fetch a new AppConfig
     */
    private fun fetchAppConfig() {
        // The target service class comes from appVals; the boolean extra flags the refresh as
        // manual.
        val fetchIntent = Intent(activity as Context, appVals.feedsServiceClass)
        fetchIntent.putExtra("EXTRA_REFRESH_IS_MANUAL", true)
        activity!!.startService(fetchIntent)
    }

    //region Event Bus Subscribers

    /**
     * Subscriber function of {@link SubscriptionChangeEvent} posted from
     * {@link PushTagManager} whenever urban airship tags change
     * @param event the event
     */
    fun onEventMainThread(event: PushTagManager.SubscriptionChangeEvent) {
        // Called only between onResume and onPause, while the base class has the fragment
        // registered.
        uaTagsDebug?.updateSummary()
    }

    /**
     * Resyncs the debug-ads title with appConfig.useTestAds, using the same mapping as
     * setupDevClicks.
     */
    fun onEventMainThread(event: NBCSearchView.UpdateAdsSetting) {
        if (appConfig.useTestAds) {
            debugAds?.setTitle(R.string.pref_title_disable_debug_ads)
        }
        else {
            debugAds?.setTitle(R.string.pref_title_enable_debug_ads)
        }
    }

    //endregion
}
