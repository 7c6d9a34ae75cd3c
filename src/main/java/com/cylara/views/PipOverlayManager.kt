package com.cylara.views

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.cylara.R
import com.cylara.injection.AppModule

/**
 * Runs one kind of player (PiP content) over the main screen: shows it in its overlay (e.g. beside a
 * playlist), shrinks it into the corner PiP window above the bottom navigation when the overlay is
 * hidden, and takes it fullscreen. PipManager holds the managers and routes the activity's
 * lifecycle, back presses and system picture-in-picture changes to them.
 */
abstract class PipOverlayManager<T : VideoPipView>(
    val overlay: FullscreenToolbarOverlay,
    protected val bottomAnchor: NBCBottomNavigationView,
    protected val pipContainer: ViewGroup
) {
    protected val eventBus = AppModule.eventBus

    protected val isLargeLayout: Boolean
        get() = pipContainer.resources.getBoolean(R.bool.isLargeLayout)

    abstract var pipContent: T?

    /** The view the player goes back onto when it leaves PiP or fullscreen for the overlay. */
    abstract val pipReturnAnchor: View?

    /** Title of the overlay's toolbar. */
    var header: String? = null

    /** The mode the player was in before the app went into system picture-in-picture. */
    var returnState: PipView.Mode? = null

    var applyBottomPadding: (() -> Unit)? = null
    var removeBottomPadding: (() -> Unit)? = null

    var isFullScreen: Boolean = false
        set(value) {
            field = value
            fullScreen = value
        }

    abstract fun createNewContent(): T

    abstract fun closeContent()

    abstract fun doOnBackPress(): Boolean

    abstract fun showPipInOverlayMode()

    abstract fun setPipContentToOverlayMode()

    abstract fun onRestoreFromSystemPip(actionBarHeight: Int, topInset: Int, config: Configuration)

    abstract fun onSystemPipDismissed(actionBarHeight: Int, topInset: Int, config: Configuration)

    abstract fun adjustBottomPadding(mode: PipView.Mode, orientation: Int)

    open fun getFullscreenClickListener(): View.OnClickListener? = null

    open fun processPipIntent(intent: Intent) {}

    open fun onConfigurationChanged(newConfig: Configuration) {}

    fun isOverlayVisible() = overlay.visibility() == View.VISIBLE

    /**
     * Makes [content] this manager's player: puts it into the container and wires its PiP, fullscreen
     * and back buttons.
     */
    protected fun setUpPipContent(content: T) {
        if (content.parent == null) {
            pipContainer.addView(content)
        }
        content.onPipToggleClicked { if (content.isPip()) showPipInOverlayMode() else hideOverlay() }
        content.onFullscreenClicked(getFullscreenClickListener())
        content.onBackButtonClicked { doOnBackPress() }
        pipContent = content
    }

    fun enterFullscreen() {
        val content = pipContent ?: return
        if (isFullScreen) return
        isFullScreen = true
        overlay.removeInset()
        pipContainer.setBackgroundColor(Color.BLACK)
        content.requestLayout()
        content.enterFullScreenMode((pipContainer.height.toFloat() - content.height) / 2f)
    }

    fun exitFullscreen(mode: PipView.Mode) {
        if (!isFullScreen) return
        isFullScreen = false
        overlay.applyInset()
        pipContainer.setBackgroundColor(Color.TRANSPARENT)
        pipContent?.requestLayout()
        when (mode) {
            PipView.Mode.PIP -> pipContent?.enterPipMode({ showPipInOverlayMode() })
            PipView.Mode.OVERLAY -> setPipContentToOverlayMode()
            else -> Unit
        }
    }

    /**
     * Hides the overlay; a player still open shrinks into the PiP window. False when the overlay
     * was not shown.
     */
    fun hideOverlay(): Boolean {
        if (!isOverlayVisible()) return false
        if (isFullScreen) exitFullscreen(PipView.Mode.PIP)
        overlay.hide()
        pipContainer.setBackgroundColor(Color.TRANSPARENT)
        pipContent?.enterPipMode({ showPipInOverlayMode() })
        eventBus.post(PipOverlayHiddenEvent())
        return true
    }

    /** The bottom navigation slid in or out: a player in the PiP window keeps its place above it. */
    fun onEventMainThread(event: NBCBottomNavigationView.OnHiddenChangeEvent) {
        pipContent?.anchorPipBottom(bottomAnchor.targetY)
    }

    open fun onDestroy() {
        eventBus.unregister(this)
        closeContent()
    }

    class PipOverlayShownEvent(val header: String?)

    class PipOverlayHiddenEvent

    companion object {
        private var fullScreen = false

        /** Whether a player is fullscreen now (PipView sizes itself freely then). */
        fun isFullScreen() = fullScreen
    }
}
