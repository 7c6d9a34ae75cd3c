/*
 * Picks the file in the app's files directory that holds the cached device capability list, with a
 * separate file name per device type.
 */
package com.sky.core.player.sdk.common

import android.content.Context
import java.io.File

/**
 * File where the device capability list is stored
 */
internal fun Context.getCachedDeviceCapabilityListFile() = File(
    filesDir,
    when (currentDeviceType()) {
        DeviceType.FIRETV -> "firetv_device_capabilities"
        DeviceType.ANDROIDTV -> "androidtv_device_capabilities"
        DeviceType.ANDROID -> "android_device_capabilities"
    }
)
