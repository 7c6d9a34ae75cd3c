/*
 * Declares what a StreamSentry player must offer to its driver. It covers state flags, session
 * setup and restore, updates to data protection and the DVR window, the ad SDK's
 * friendly-obstruction views, and transport and audio controls. The interface holds no state and
 * fixes no behaviour of its own.
 */
package com.calrara.streamsentrycore.player

import android.content.Context
import android.view.ViewGroup
import com.calrara.streamsentrycore.config.AppDataProtection
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryShared
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.sdk.common.DVRWindowMode

/**
 * One player session as SSController drives it: init, then createPlayer on a container, then startSession.
 */
interface SSPlayer {
    val isPlaying: Boolean
    val isPaused: Boolean
    val isClosedCaptioningEnabled: Boolean

    /**
     * resumeFromMs is nullable here and in restoreSession, and the MVPD may be absent.
     */
    fun init(context: Context, eventID: StreamSentryShared.videoType, externalAdvertiseID: String?, resumeFromMs: Long?, mvpd: MVPD?)
    fun createPlayer(context: Context?, container: ViewGroup)
    fun startSession(metadata: ExternalMetadataObject, appDataProtection: AppDataProtection?, customMvpdHash: String?)
    fun restoreSession(resumeFromMs: Long?, appDataProtection: AppDataProtection?, customMvpdHash: String?)
    fun updateAppDataProtection(appDataProtection: AppDataProtection?, customMvpdHash: String?)
    fun setDVRWindowMode(dvrWindowMode: DVRWindowMode)
    /**
     * Takes the whole list at once, while the next two methods change it one view at a time.
     */
    fun setFriendlyObstructionViews(views: MutableList<FriendlyObstructionView>)
    fun addFriendlyObstructionView(view: FriendlyObstructionView)
    fun removeFriendlyObstructionView(view: FriendlyObstructionView)
    fun play()
    fun pause()
    fun resume(fromBackground: Boolean)
    fun stop()
    fun release()
    fun seekToLive()
    fun mute()
    fun unMute()
    fun setClosedCaptioningEnabled(enabled: Boolean)
}
