package com.cylara.views

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import com.cylara.activities.embedlivevideo.PlayingMode

/**
 * Runs the live player (LinearPipView around the embed's EmbedLiveView) over the main screen:
 * fullscreen from the tile, and the corner PiP window when the overlay is hidden. loadMediaWith
 * takes the already playing embed view, or loads a linear video into it first.
 */
class EmbedLiveOverlayManager(
    private val liveOverlay: LiveVideoOverlay,
    private val listener: EmbedLiveOverlayListener,
    bottomAnchor: NBCBottomNavigationView,
    pipContainer: ViewGroup
) : VideoOverlayManager<LinearPipView>(liveOverlay, bottomAnchor, pipContainer) {

    override var pipContent: LinearPipView? = null

    override val pipReturnAnchor: View? = null

    private var playingMode = PlayingMode.UNDETERMINED

    fun loadMediaWith(media: LoadableMedia) {
        // The previous player view is only taken out: closing it would report a closed player.
        pipContent?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val embedView = when (media) {
            is LoadableMedia.EmbedView -> media.view.also { playingMode = PlayingMode.UNDETERMINED }
            is LoadableMedia.LinearVideo -> media.view.also { view ->
                playingMode = media.playingMode
                media.linearVideo?.let(view::loadVideo)
            }
        }
        val content = LinearPipView.createWith(pipContainer.context, embedView) { pipContent = null }.apply {
            pipModeBottomAnchor = bottomAnchor
            pipContainer = this@EmbedLiveOverlayManager.pipContainer
            closeListener = PipView.OnPipCloseListener {
                pipContent = null
                listener.onClose()
            }
        }
        setUpPipContent(content)
        liveOverlay.show()
        enterFullscreen()
    }

    /** Takes the player out of the overlay without stopping it, e.g. when it returns to its tile. */
    fun resetManager() {
        pipContent?.let { content ->
            (content.parent as? ViewGroup)?.removeView(content)
        }
        pipContent = null
        isFullScreen = false
        playingMode = PlayingMode.UNDETERMINED
        if (isOverlayVisible()) liveOverlay.hide()
    }

    /** Not registered with the cast manager: the live player is not cast from here. */
    override fun launchVideoOnCast() {}

    override fun createNewContent(): LinearPipView = LinearPipView(pipContainer.context)

    override fun closeContent() {
        pipContent?.close()
        pipContent = null
    }

    /** Back from fullscreen leaves the overlay; a fullscreen-only video closes. */
    override fun doOnBackPress(): Boolean {
        if (pipContent == null) return false
        if (playingMode == PlayingMode.FULLSCREEN_ONLY) {
            exitFullscreen(PipView.Mode.NONE)
            closeContent()
            liveOverlay.hide()
            return true
        }
        if (isFullScreen) exitFullscreen(PipView.Mode.NONE)
        resetManager()
        return true
    }

    override fun showPipInOverlayMode() {
        liveOverlay.show()
        enterFullscreen()
    }

    override fun setPipContentToOverlayMode() = enterFullscreen()

    override fun onRestoreFromSystemPip(actionBarHeight: Int, topInset: Int, config: Configuration) {
        if (returnState == PipView.Mode.PIP) pipContent?.scaleDown(topInset + actionBarHeight)
        else showPipInOverlayMode()
    }

    override fun onSystemPipDismissed(actionBarHeight: Int, topInset: Int, config: Configuration) {
        closeContent()
    }

    override fun adjustBottomPadding(mode: PipView.Mode, orientation: Int) {
        if (mode == PipView.Mode.PIP) applyBottomPadding?.invoke() else removeBottomPadding?.invoke()
    }
}
