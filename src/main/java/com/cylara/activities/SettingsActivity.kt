/*
 * Settings screen that chooses its content from an int "settingType" extra. Feature settings are
 * handed to ConfigManager, debug settings get DebugSettingsFragment, and everything else gets
 * GeneralSettingsFragment in settings_content. The base class calls setContentView during
 * super.onCreate, so the binding and toolbar exist before the fragment is added.
 */
package com.cylara.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.amazon.android.Kiwi
import com.cylara.R
import com.cylara.databinding.ActivitySettingsBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.settings.DebugSettingsFragment
import com.cylara.settings.GeneralSettingsFragment
import com.cylara.settings.SettingType
import com.cylara.settings.SettingsFragment

class SettingsActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingsBinding

    public override fun onCreate(savedInstanceState: Bundle?) {
        Kiwi.onCreate(this, true)

        super.onCreate(savedInstanceState)
        // Only layouts that are not large are locked to portrait.
        if (!resources.getBoolean(R.bool.isLargeLayout)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // A missing extra falls back to GENERAL_SETTINGS. An int outside the enum's ordinals
        // throws ArrayIndexOutOfBoundsException.
        val type = SettingType.values()[intent.extras?.getInt("settingType")
            ?: SettingType.GENERAL_SETTINGS.ordinal]

        // Returns before any fragment transaction, leaving ConfigManager to fill settings_content.
        if (type == SettingType.FEATURE_SETTINGS) {
            ConfigManager.launchSettingsActivity(this, R.id.settings_content)
            return
        }

        val fragment: SettingsFragment = when (type) {
            SettingType.DEBUG_SETTINGS -> DebugSettingsFragment()
            SettingType.GENERAL_SETTINGS -> GeneralSettingsFragment()
            else -> GeneralSettingsFragment()
        }

        supportFragmentManager.beginTransaction().replace(R.id.settings_content, fragment).commit()
    }

    override fun setContentView() {
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.customToolbar.toolbar)
    }
}
