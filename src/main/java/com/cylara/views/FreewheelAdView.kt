package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.databinding.AdSurfaceBinding
import com.cylara.model.structures.VideoInfo

/**
 * Plays a clip's pre-roll ads in its ad container through a FreewheelAdManager, then hands over to
 * the content: begin(videoInfo, analytics, playback) requests the ads and calls playback once no
 * ad is left (or the request failed). The view shows only while an ad plays. Lifecycle calls are
 * passed on to the manager.
 */
open class FreewheelAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    protected val binding = AdSurfaceBinding.inflate(LayoutInflater.from(context), this, true)

    var adManager: FreewheelAdManager? = null
        private set

    private var configData: FreewheelAdManager.ConfigData? = null
    private var playerWidth = 0
    private var playerHeight = 0
    private var playback: (() -> Unit)? = null

    private val listener = object : FreewheelAdManager.Listener {
        override fun onPrepared() = Unit

        override fun onStart(adDuration: Long) {
            isVisible = true
            updatePlayPause()
        }

        override fun timeToPlay() {
            isVisible = false
            playback?.invoke()
            playback = null
        }

        override fun onPause() = updatePlayPause()

        override fun onResume() = updatePlayPause()

        override fun onEnd() = Unit
    }

    fun setConfigData(configData: FreewheelAdManager.ConfigData) {
        this.configData = configData
    }

    fun setPlayerDemension(width: Int, height: Int) {
        playerWidth = width
        playerHeight = height
    }

    /**
     * Without ad configuration the content plays at once.
     */
    fun begin(videoInfo: VideoInfo.ShortForm, analytics: MediaPlayerAnalytics, playback: () -> Unit) {
        val config = configData ?: return playback()
        this.playback = playback
        adManager?.dispose()
        adManager = FreewheelAdManager(
            videoInfo.targetingMap, config, binding.adContainer, listener, analytics, videoInfo,
            playerHeight.takeIf { it > 0 } ?: height, playerWidth.takeIf { it > 0 } ?: width
        ).apply {
            onStart()
            onResume()
            begin()
        }
    }

    open fun play() {
        adManager?.resume()
    }

    open fun pause() {
        adManager?.pause()
    }

    fun togglePlayPause() {
        if (adManager?.isPlaying == true) pause() else play()
    }

    protected open fun updatePlayPause() = Unit

    fun onStart() {
        adManager?.onStart()
    }

    fun onResume() {
        adManager?.onResume()
    }

    fun onPause() {
        adManager?.onPause()
    }

    fun onStop() {
        adManager?.onStop()
    }

    open fun onDestroy() {
        adManager?.onDestroy()
        dispose()
    }

    fun dispose() {
        adManager?.dispose()
        adManager = null
    }
}
