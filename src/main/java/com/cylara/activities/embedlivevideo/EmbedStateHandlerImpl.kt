/*
 * Applies each EmbedVideoState to the live tile's views and the shared EmbedLiveView player.
 * handleStateChanged first stores the overlay manager, player view, binding, controller mode and
 * state. It then dispatches on the state's action: START loads the live video, STOP tears the
 * player down, and DISPLAY or ERROR rearrange the tile for the display mode. While the system
 * picture in picture flag is set, states are stored but not applied.
 */
package com.cylara.activities.embedlivevideo

import androidx.fragment.app.Fragment
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.utils.removeFromParent
import com.cylara.views.EmbedLiveOverlayManager
import com.cylara.views.EmbedLiveView
import com.cylara.views.EventSettings
import com.cylara.views.LoadableMedia
import com.cylara.views.PlayerControllerActions
import com.cylara.views.setGone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class EmbedStateHandlerImpl: EmbedStateHandler, KoinComponent{

    /**
     * These non-null getters throw when handleStateChanged has not run since creation or since
     * release; stop and restore read the nullable fields instead.
     */
    private val ssEmbedView get() = _ssEmbedView!!
    private val embedManager: EmbedLiveOverlayManager
        get() = _embedManager!!
    private val displayMode: PlayerControllerActions.DisplayMode
        get() = _displayMode!!
    private val state: EmbedVideoState get() = _state!!

    private var _isInSystemPip = false
    private var _embedManager: EmbedLiveOverlayManager? = null
    private var _ssEmbedView: EmbedLiveView? = null
    private var binding: TileLiveVideoModuleBinding? = null
    private var _displayMode: PlayerControllerActions.DisplayMode? = null
    private var _state: EmbedVideoState? = null

    private val nbcApplication: NBCApplication by inject()

    /**
     * Moves the player into the tile's pip container at child index 2 unless it is already a child
     * there. With no binding held nothing moves, because the null index never equals -1.
     */
    private fun reAttachEmbedView(): EmbedLiveView {
        return ssEmbedView.apply {
            if (binding?.embed?.pipContainer?.indexOfChild(this) == -1) {
                removeFromParent()
                binding?.embed?.pipContainer?.addView(this, 2)
                resizePlayerWindow()
                embedManager.resetManager()
            }
        }
    }

    fun isInSystemPip() = _isInSystemPip
    /**
     * True once a state is held whose display mode is anything but TEASE; false again after
     * release.
     */
    override fun isActive(): Boolean = _state != null && _state?.displayMode !in listOf(VideoDisplayMode.TEASE)

    override fun exitSystemPip() {
        _isInSystemPip = false
    }

    override fun enterSystemPip() {
        _isInSystemPip = true
    }

    private val RESTORE_CHECK_DELAY = 2000L
    override fun restore() {
        // Only PIP, FULLSCREEN and EMBED go on; with no state held the null mode matches none of
        // them, so the method returns.
        if (_state?.displayMode != VideoDisplayMode.PIP && _state?.displayMode != VideoDisplayMode.FULLSCREEN && _state?.displayMode != VideoDisplayMode.EMBED) return
        _ssEmbedView?.run {
            // After 2000 ms the player is checked again and is told to play only if it still has
            // nothing loaded.
            postDelayed({
                if (!isLoaded) playVideo()
            }, RESTORE_CHECK_DELAY)
        }
    }

    override fun stop() {
        _ssEmbedView?.stopVideo()
    }

    /**
     * Drops every held reference; the next handleStateChanged must supply them again before any
     * private step runs.
     */
    override fun release() {
        _embedManager = null
        _ssEmbedView = null
        binding = null
        _displayMode = null
        _state = null
    }

    /**
     * Keeps the tile binding of the newest screen, so later states are applied to it.
     */
    override fun handleFragmentAttached(fragment: Fragment, embedBinding: TileLiveVideoModuleBinding?) {
        binding = embedBinding
    }

    override fun handleStateChanged(
        manager: EmbedLiveOverlayManager,
        ssEmbedView: EmbedLiveView,
        state: EmbedVideoState,
        binding: TileLiveVideoModuleBinding?,
        playerControllerDisplayMode: PlayerControllerActions.DisplayMode
    ) {
        _embedManager = manager
        _ssEmbedView = ssEmbedView
        this.binding = binding
        _displayMode = playerControllerDisplayMode
        _state = state
        // The fields above are updated even in system picture in picture, so restore and isActive
        // see the newest state.
        if (isInSystemPip()) return
        when (state.action) {
            Action.START -> onStart()
            Action.STOP -> onStop()
            Action.DISPLAY, Action.ERROR -> display()
        }
    }

    /**
     * A player with nothing loaded is left attached and untouched.
     */
    private fun onStop() {
        with(ssEmbedView) {
            if (isLoaded) {
                stopVideo()
                removeFromParent()
                embedManager.resetManager()
            }
        }
    }

    private fun display() {
        when (state.displayMode) {
            VideoDisplayMode.PIP -> showInPipMode()
            VideoDisplayMode.EMBED -> showInEmbedMode(state.volumeState)
            VideoDisplayMode.FULLSCREEN -> showInFullscreenMode()
            VideoDisplayMode.TEASE -> showInTeaseMode()
            VideoDisplayMode.ERROR -> showInErrorMode()
        }
    }

    private fun onStart() {
        ssEmbedView.apply {
            setEventSettings(EventSettings.WITH_EVENTS)
            // Without a live video in the state, only the event setting changes.
            state.liveVideo?.let(ssEmbedView::loadVideo)
        }
    }

    private fun handleEmbedVideoAudioState(state: VolumeState) {
        when (state) {
            VolumeState.MUTED -> mute()
            VolumeState.UNMUTED -> unMute()
        }
    }

    /**
     * Both unMute and mute show the audio button, since toggleAudioInterface is passed false, and
     * set its icon and description to the action a tap would take.
     */
    private fun unMute() {
        ssEmbedView.unMute()
        binding?.embed?.embedVideoAudio?.apply {
            setImageResource(R.drawable.ic_unmuted)
            contentDescription = nbcApplication.getString(R.string.mute)
        }
        toggleAudioInterface(false)
    }

    private fun mute() {
        ssEmbedView.mute()
        binding?.embed?.embedVideoAudio?.apply {
            setImageResource(R.drawable.ic_muted)
            contentDescription = nbcApplication.getString(R.string.unmute)
        }
        toggleAudioInterface(false)
    }

    private fun showInErrorMode() {
        ssEmbedView.apply {
            setEventSettings(EventSettings.WITH_EVENTS)
            setMode(PlayerControllerActions.DisplayMode.Error)
        }
        binding?.tileLiveVideoError?.root?.setGone(false)
    }

    /**
     * The audio button is hidden here, and the player view itself is not moved.
     */
    private fun showInPipMode() {
        binding?.run {
            tileLiveVideoError.root.setGone(true)
            embed.embedVideoPlay?.setGone(true)
            embed.videoInPipImageView.setGone(false)
            embed.teaseImageView.setGone(true)
            toggleAudioInterface(true)
        }
    }

    private fun showInEmbedMode(state: VolumeState) {
        hidePipMode()
        handleEmbedVideoAudioState(state)
        binding?.embed?.embedVideoPlay?.setGone(true)
        binding?.tileLiveVideoError?.root?.setGone(true)

        // displayMode is the controller mode passed with the latest state, not the state's own
        // VideoDisplayMode.
        ssEmbedView.apply {
            setEventSettings(EventSettings.WITH_EVENTS)
            setMode(displayMode)
            reAttachEmbedView()
        }
    }

    private fun showInTeaseMode() {
        hidePipMode()
        toggleAudioInterface(true)
        binding?.embed?.embedVideoPlay?.setGone(false)
        binding?.tileLiveVideoError?.root?.setGone(true)
        embedManager.resetManager()
    }

    /**
     * True hides the audio button and false shows it; nothing happens when no binding is held.
     */
    private fun toggleAudioInterface(isGone: Boolean) {
       binding?.embed?.embedVideoAudio?.setGone(isGone)
    }

    /**
     * Shows the tease image, hides the in-pip image and resets the manager; with no binding held
     * the manager is not reset here.
     */
    private fun hidePipMode(): TileLiveVideoModuleBinding? = binding?.apply {
        embed.teaseImageView.setGone(false)
        embed.videoInPipImageView.setGone(true)
        embedManager.resetManager()
    }

    private fun showInFullscreenMode() {
        ssEmbedView.setEventSettings(EventSettings.WITHOUT_EVENTS)
        // A loaded player is handed to the manager as it is, keeping its stream. An unloaded one
        // is loaded by the manager from the state's live video and playing mode. Audio is unmuted
        // in both cases.
        if (ssEmbedView.isLoaded) sendEmbedVideoToFullscreen()
        else loadVideoInFullscreen()
        unMute()
    }

    private fun loadVideoInFullscreen() {
        // Player events are unsubscribed before the manager takes over loading into this view.
        ssEmbedView.unsubscribeFromPlayerEvents()
        embedManager
            .loadMediaWith(
                media = LoadableMedia.LinearVideo(
                    playingMode = state.playingMode,
                    linearVideo = state.liveVideo,
                    view = ssEmbedView
                )
            )
    }

    private fun sendEmbedVideoToFullscreen() {
        embedManager.loadMediaWith(
            media = LoadableMedia.EmbedView(ssEmbedView)
        )
    }
}
