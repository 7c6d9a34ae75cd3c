/*
 * Reads the device's unique DRM identifier from a MediaDrm, either supplied by the caller or a new
 * Widevine one, and returns it as unpadded, unwrapped, URL-safe Base64. The MediaDrm is always
 * closed afterwards.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.util.Base64
import com.sky.core.player.sdk.di.DrmModule
import com.sky.core.player.sdk.exception.DrmError

object HardwareUtil {

    /**
     * Synchronized, so concurrent callers open and close their MediaDrm instances one at a time.
     */
    @Synchronized
    fun getDrmDeviceId(mediaDrmProvider: (() -> MediaDrm?)? = null): String {
        var wvDrm: MediaDrm? = null
        return try {
            wvDrm = mediaDrmProvider?.invoke() ?: MediaDrm(DrmModule.WIDEVINE_UUID)
            Base64.encodeToString(getUniqueDeviceId(wvDrm), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        } catch (e: UnsupportedSchemeException) {
            // An unsupported Widevine scheme surfaces as a DrmError rather than the platform
            // exception.
            throw DrmError("DrmNotSupported")
        } finally {
            // This is null when construction threw, so nothing is closed in that case.
            wvDrm?.safeClose()
        }
    }

    private val EMPTY_DEVICE_ID = ByteArray(0)

    private fun getUniqueDeviceId(mediaDrm: MediaDrm): ByteArray {
        // Falls back to an empty id when the property can't be read.
        return try {
            mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
        } catch (e: MediaDrm.MediaDrmStateException) {
            EMPTY_DEVICE_ID
        } catch (e: IllegalArgumentException) {
            EMPTY_DEVICE_ID
        }
    }
}
