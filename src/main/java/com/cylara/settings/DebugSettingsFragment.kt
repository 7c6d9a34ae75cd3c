/*
 * Fills a debug preferences screen with read-only summaries of stored zip code, location and local
 * news state, and lets a tap clear two stored featured-podcast keys. findPreferences runs the base
 * lookup, finds each entry by a string-resource key, and then sets summaries from UserConfigs,
 * LocalNewsManager, an integer resource and the injected SharedPreferences. Each summary is a
 * snapshot taken when the preferences are found. Only the two podcast entries are updated
 * afterwards, when a tap clears them.
 */
package com.cylara.settings

import android.content.SharedPreferences
import androidx.preference.Preference
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.localnews.LocalNewsManager
import com.cylara.utils.UserConfigs
import org.koin.android.ext.android.inject

class DebugSettingsFragment : BaseDebugSettingsFragment() {
    /**
     * Debug screen that shows and resets stored state for local news and the featured podcast.
     * **/

    private val nbcApplication by inject<NBCApplication>()
    private val sharedPreferences by inject<SharedPreferences>()
    val localNewsManager by inject<LocalNewsManager>()

    /**
     * Nullable because findPreference returns null when the key is not on the screen, and the safe
     * calls then skip that entry.
     */
    private var zipCode: Preference? = null
    private var geolocation: Preference? = null

    /**
     * The base lookup runs before this screen's own entries are found and filled.
     */
    override fun findPreferences(rootKey: String?) {
        super.findPreferences(rootKey)

        zipCode = findPreference(getString(R.string.pref_key_zipcode))
        geolocation = findPreference(getString(R.string.pref_key_location))

        setupLocationAndZipcode()
        setupFeaturedPodcast()
    }

    private fun setupLocationAndZipcode() {
        zipCode?.summary = UserConfigs.getUserZipCode()
        // Shown as "latitude, longitude" text built from the two stored values.
        geolocation?.summary = "${UserConfigs.getLatitude()}, ${UserConfigs.getLongitude()}"

        val zipCodeByLocation: Preference? = findPreference(getString(R.string.pref_key_zipcode_by_location))
        zipCodeByLocation?.summary = localNewsManager.zipCode

        val zipcodeSource: Preference? = findPreference(getString(R.string.pref_key_zipcode_source))
        // Reads the current value once, so later changes to the source or module state do not
        // reach this summary.
        zipcodeSource?.summary = localNewsManager.zipCodeSource.value

        val featureFlagState: Preference? = findPreference(getString(R.string.pref_key_feature_flags))
        featureFlagState?.summary = localNewsManager.moduleState.value

        val savedFomoViewCount: Preference? = findPreference(getString(R.string.pref_key_fomo_session_count))
        savedFomoViewCount?.summary = localNewsManager.fomoViewCount.toString()

        val maxFomoViewCount: Preference? = findPreference(getString(R.string.pref_key_fomo_max_session_count))
        // Shows the configured limit from resources, not stored state, so it can be compared with
        // the saved count above.
        maxFomoViewCount?.summary = nbcApplication.resources.getInteger(R.integer.local_news_fomo_max_session_count).toString()
    }

    private fun setupFeaturedPodcast() {
        // The summary shows the stored etag, or empty text when the key is absent. A tap removes
        // the key with apply(), which writes in the background, then blanks the summary at once.
        // Returning true marks the click as handled.
        findPreference<Preference?>(getString(R.string.pref_key_featured_podcast_last_seen_etag))?.let { pref ->
            pref.summary = sharedPreferences.getString("featured_podcast_last_seen_etag", "")
            pref.setOnPreferenceClickListener {
                val editor = sharedPreferences.edit()
                editor.remove("featured_podcast_last_seen_etag")
                editor.apply()
                pref.summary = ""
                true
            }
        }

        findPreference<Preference?>(getString(R.string.pref_key_featured_podcast_closed))?.let { pref ->
            pref.summary = sharedPreferences.getString("featured_podcast_closed_map", "").toString()
            pref.setOnPreferenceClickListener {
                val editor = sharedPreferences.edit()
                editor.remove("featured_podcast_closed_map")
                editor.apply()
                pref.summary = ""
                true
            }
        }
    }
}
