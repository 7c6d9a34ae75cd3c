package com.cylara.utils

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat

/**
 * Switches the app between its light and dark theme (per tab: the live and shorts tabs may be dark)
 * and keeps the system navigation bar icons readable on the current background.
 */
object DarkThemeUtil {

    fun setDarkTheme(dark: Boolean) {
        val mode = if (dark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        // Setting the same mode again would not recreate anything, but skip the call anyway.
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode)
        }
    }

    fun isInNightMode(context: Context): Boolean =
        context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    fun updateSystemNavIconTheme(window: Window, view: View) {
        WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = !isInNightMode(view.context)
    }
}
