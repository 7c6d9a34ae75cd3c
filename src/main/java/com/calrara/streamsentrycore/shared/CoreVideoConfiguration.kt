package com.calrara.streamsentrycore.shared

import android.app.Application
import android.media.MediaDrm
import androidx.media3.common.C
import com.calrara.streamsentrycore.config.StreamSentryConfiguration
import com.calrara.streamsentrycore.util.VPIP
import com.sky.core.player.sdk.data.LoggingConfiguration

/**
 * Starts the video core: the player itself needs no setup, so this checks that Widevine is there.
 * Exactly one of the three callbacks runs.
 */
object CoreVideoConfiguration {
    class InitError(val errorCode: Int, val errorMessage: String)

    fun initCoreSdk(
        application: Application,
        videoProvider: VPIP,
        configuration: StreamSentryConfiguration,
        appId: String,
        loggingConfiguration: LoggingConfiguration,
        onReady: () -> Unit,
        onError: (InitError) -> Unit,
        onDrmError: (InitError) -> Unit
    ) {
        val widevine = try {
            MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)
        } catch (e: Throwable) {
            onError(InitError(1, e.toString()))
            return
        }
        if (widevine) onReady() else onDrmError(InitError(2, "Widevine not supported"))
    }
}
