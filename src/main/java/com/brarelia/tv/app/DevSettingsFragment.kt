/*
 * One entry shows whether "prerollEnabledDev" is on, with true as the default, and opens an on and
 * off submenu that writes the choice and closes.
 */
package com.brarelia.tv.app

import com.brarelia.tv.R
import com.brarelia.tv.injection.D

/**
 * Developer settings: whether prerolls may play ("prerollEnabledDev", read by VideoActivity).
 */
class DevSettingsFragment : SettingsListFragment() {
    private val prefs = D.I().sharedPreferences

    override fun title() = getString(R.string.settings_dev)

    override fun entries() = listOf(
            Entry(getString(R.string.dev_preroll, getString(if (prefs.getBoolean("prerollEnabledDev", true)) R.string.on else R.string.off))) {
                openSubMenu(listOf(true, false).map { enabled ->
                    Entry(getString(if (enabled) R.string.on else R.string.off)) {
                        prefs.edit().putBoolean("prerollEnabledDev", enabled).apply()
                        dismissSubMenu()
                    }
                })
            })

    companion object {
        @JvmStatic
        fun newInstance() = DevSettingsFragment()
    }
}
