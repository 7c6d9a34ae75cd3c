/*
 * Checks once whether the device maker is Amazon, ignoring case.
 */
package com.cylara.androidottweb.web

import android.os.Build

object DeviceInfoUtils {

    val isAmazonDevice = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

}
