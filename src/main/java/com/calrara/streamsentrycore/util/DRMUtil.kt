package com.calrara.streamsentrycore.util

import android.net.Uri

/**
 * DRM settings shared by every player: licence server, device name and the keys set by the host.
 */
object DRMUtil {
    var baseUrl: String = ""
    var device: String = ""
    var drmKey: String = ""
    var encKey: String = ""

    fun constructLicenseAcquisitionUrl(): String =
        Uri.parse(baseUrl).buildUpon().appendQueryParameter("device", device).appendQueryParameter("key", drmKey).build().toString()
}
