package com.cylara.settings

/**
 * The screen SettingsActivity shows; it is passed as its ordinal in the "settingType" extra, so
 * the order must not change.
 */
enum class SettingType {
    GENERAL_SETTINGS,
    DEBUG_SETTINGS,
    FEATURE_SETTINGS
}
