/*
 * Four entries in order: captions, feedback, terms and developer settings. A click only posts a
 * new VideoActivity event and does nothing else here.
 */
package com.brarelia.tv.app

import com.brarelia.tv.R
import com.brarelia.tv.injection.D

/**
 * The settings menu: each entry asks the activity, over the event bus, to open its screen.
 */
class MainSettingsFragment : SettingsListFragment() {
    override fun title() = getString(R.string.settings)

    override fun entries() = listOf(
            Entry(getString(R.string.settings_captions)) { D.I().eventBus.post(VideoActivity.CaptionSettingsClickEvent()) },
            Entry(getString(R.string.settings_feedback)) { D.I().eventBus.post(VideoActivity.FeedbackSettingsClickEvent()) },
            Entry(getString(R.string.settings_eula)) { D.I().eventBus.post(VideoActivity.EULASettingsClickEvent()) },
            Entry(getString(R.string.settings_dev)) { D.I().eventBus.post(VideoActivity.DevSettingsClickEvent()) })

    companion object {
        @JvmStatic
        fun newInstance() = MainSettingsFragment()
    }
}
