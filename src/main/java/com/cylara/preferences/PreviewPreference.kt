package com.cylara.preferences

import android.content.Context
import android.os.BatteryManager

import com.cylara.R
import com.cylara.injection.AppModule

///////////////////////////////////////////////////////////////////////////////////////////////////
// PreviewPreference Definition
///////////////////////////////////////////////////////////////////////////////////////////////////

/**
 * The class that handles the preview preference for video playback.
 */
object PreviewPreference {

    //  ///////////////////////////////////////////////////////////////////////////////////////////////////
    // PreviewPreference Implementation
    //  ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Determines if preview should be shown during video playback.
     *
     * @return `true`  if the preference has been enabled and if the battery level on the device
     * is above 20% charge.
     */
    fun shouldPlayPreview(): Boolean {
        val context = AppModule.context
        // A missing battery service gives null here, and the level then defaults to 100 so that
        // preview is not blocked.
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        val batterLevel =
            batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: 100
        // Preview plays only when the preference is on (default true) and the charge is strictly
        // above 20; at exactly 20 percent it is off.
        return AppModule.sharedPreferences.getBoolean(context.getString(R.string.pref_key_video_preview), true) && batterLevel > 20
    }
}
