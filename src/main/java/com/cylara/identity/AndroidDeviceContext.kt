/*
 * Reports the device's current screen orientation by reading the Android resource configuration on
 * every call, so a rotation shows up at once.
 */
package com.cylara.identity

import android.content.Context
import android.content.res.Configuration

class AndroidDeviceContext(private val context: Context) : DeviceContext {
    override fun getOrientation(): Orientation {
        // Square or undefined configuration values fall through to None.
        return when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> Orientation.Portrait
            Configuration.ORIENTATION_LANDSCAPE -> Orientation.Landscape
            else -> Orientation.None
        }

    }
}
