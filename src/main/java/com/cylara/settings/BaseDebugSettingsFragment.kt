/*
 * Builds a debug settings screen from the dev_preferences XML and fills its summaries with runtime
 * values: privacy strings, cast connection state and the push channel id. The base class calls
 * findPreferences and then setupClicks from onCreatePreferences. findPreferences inflates the XML,
 * stores the preferences in the nullable fields and fills the summaries, so the click setup only
 * finds non-null fields because it runs second. While the fragment is resumed the base class keeps
 * it registered on the event bus, so onEventMainThread can refresh the push tags summary as
 * subscriptions change.
 */
package com.cylara.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.preference.Preference
import com.cylara.R
import com.cylara.analytics.CCPAString
import com.cylara.analytics.PageType
import com.cylara.analytics.Privacy
import com.cylara.injection.AppModule
import com.cylara.push.NBCPushTagsPreference
import com.cylara.push.PushTagManager
import com.urbanairship.UAirship

open class BaseDebugSettingsFragment : SettingsFragment() {

    private var resetEtagsCache: Preference? = null
    private var uaTagsDebug: NBCPushTagsPreference? = null
    private var uaChannelId: Preference? = null
    private var ccpaString: Preference? = null
    private var gpp: Preference? = null
    private var gppSid: Preference? = null
    private var isCastConnected: Preference? = null

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from another screen logs a further page view.
        AppModule.eventTracker.trackPage(PageType.TAB, "settings", "debug")
    }

    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.dev_preferences, rootKey)

        resetEtagsCache = findPreference(getString(R.string.pref_key_reset_etags))
        // The cast needs this key to resolve to an NBCPushTagsPreference; any other result throws
        // while the screen is being built.
        uaTagsDebug = findPreference<Preference>(getString(R.string.pref_key_ua_subscribed_tags)) as NBCPushTagsPreference
        uaChannelId = findPreference(getString(R.string.pref_key_ua_channelid))
        ccpaString = findPreference(getString(R.string.pref_key_ccpa_string))
        gpp = findPreference(getString(R.string.pref_key_gpp))
        gppSid = findPreference(getString(R.string.pref_key_gpp_sid))

        setupPrivacyValues()

        setupCastConnected()
    }

    override fun setupClicks() {
        setupDevClicks()
    }

    private fun setupDevClicks() {
        resetEtagsCache?.run {
            // Returning true marks the click as handled.
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppModule.etagManager.clearEtags()
                Toast.makeText(activity, "ETags cache reset", Toast.LENGTH_SHORT).show()
                true
            }
        }

        uaChannelId?.run {
            // The summary is read once at setup, while the click below reads the id again, so the
            // copied value is the channel id at click time.
            summary = UAirship.shared().channel.id
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // If the activity is gone or the service is not a ClipboardManager, nothing is
                // copied and no toast appears, but the click still counts as handled.
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("UAChannelId", UAirship.shared().channel.id))
                    Toast.makeText(activity, "Channel Id copied to clipboard", Toast.LENGTH_SHORT).show()
                }
                true
            }
        }
    }

    /**
     * Each summary falls back to a fixed message when its source value is null.
     */
    private fun setupPrivacyValues() {
        ccpaString?.run {
            summary = CCPAString.value
                ?: "No OneTrust SDK data"
        }
        gpp?.run {
            summary = Privacy.gpp
                ?: "No GPP string"
        }
        gppSid?.run {
            summary = Privacy.gppSid
                ?: "No GPP SID"
        }
    }

    /**
     * The connection state is read once, so the summary does not change if casting connects or
     * drops while the screen is open.
     */
    private fun setupCastConnected() {
        isCastConnected = findPreference(getString(R.string.pref_key_cast_connected))
        isCastConnected?.summary = AppModule.castManager.isConnected.toString()
    }

    /**
     * EventBus delivers this on the main thread, and only between onResume and onPause when the
     * base class has the fragment registered.
     */
    fun onEventMainThread(event: PushTagManager.SubscriptionChangeEvent) {
        uaTagsDebug?.updateSummary()
    }
}
