package com.cylara.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.cylara.instrumentation.NBCLog

/**
 * Helper class to restore scroll position in WebView.
 * Handles timing issues by applying the scroll on layout change, after a short delay, or in a fallback.
 *
 * Optionally shows a white fullscreen overlay during the transition to hide any visual glitches.
 */
class WebViewScrollRestorer {

    private val handler = Handler(Looper.getMainLooper())
    private var overlayView: View? = null

    /**
     * Shows a white fullscreen overlay to hide visual glitches during back transition.
     * The overlay is added to the parent of the WebView passed as parameter.
     *
     * @param webView The WebView whose parent receives the overlay
     * @param logPrefix Prefix for log messages
     */
    fun showOverlayBeforeScroll(
        webView: WebView,
        logPrefix: String = "WebViewScrollRestorer"
    ) {
        showWhiteOverlay(webView, logPrefix)
    }

    /**
     * Restores the scroll position of the WebView.
     *
     * NOTE: The overlay should be shown before calling this. Use showOverlayBeforeScroll() for that.
     *
     * @param webView The WebView to restore scroll position on
     * @param targetPosition The vertical scroll position to restore
     * @param logPrefix Prefix for log messages
     * @param showOverlay Whether to hide the overlay after scroll (overlay should already be shown)
     */
    fun restoreScrollPosition(
        webView: WebView,
        targetPosition: Int,
        logPrefix: String = "WebViewScrollRestorer",
        showOverlay: Boolean = true
    ) {
        // Local to this call, so each restore starts unapplied. Lambdas capture the variable
        // itself, so a flag set by one path is seen by the others. The value passed into
        // applyScrollAndHideOverlay is a copy read at call time.
        var hasAppliedScroll = false

        // Scenario 2: Try after 100ms if webView layout is stable
        val verificationDelay = 100L
        // Runs on the main looper, as do layout callbacks, so this and the listener never run at
        // once; whichever runs first scrolls and sets the flag.
        handler.postDelayed({
            applyScrollAndHideOverlay(webView, targetPosition, logPrefix, showOverlay, hasAppliedScroll, "${verificationDelay}ms delay")
            // Set only after the apply call, which got false if this ran first, so the scroll
            // happens once here. The listener is not removed at this point.
            if (!hasAppliedScroll) hasAppliedScroll = true
        }, verificationDelay)

        // Scenario 1: Try on layout change
        val layoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Can fire after the 100ms path, in which case hasAppliedScroll is already true
                // and nothing is scrolled.
                applyScrollAndHideOverlay(webView, targetPosition, logPrefix, showOverlay, hasAppliedScroll, "OnLayoutChangeListener")
                if (!hasAppliedScroll) hasAppliedScroll = true
                // One-shot: removed on its first layout pass, whether or not it did the scroll.
                webView.removeOnLayoutChangeListener(this)
            }
        }
        // Added after the 100ms post, but both only run later on the main thread, so the order of
        // registration does not change which fires first.
        webView.addOnLayoutChangeListener(layoutChangeListener)

        // Fallback: in case neither scenario works, try again after 1000ms
        val fallbackDelay = 1000L
        handler.postDelayed({
            // Skipped when either earlier path already scrolled, so the fallback never scrolls
            // twice.
            if (!hasAppliedScroll) {
                applyScrollAndHideOverlay(webView, targetPosition, logPrefix, showOverlay, hasAppliedScroll, "1s fallback")
                hasAppliedScroll = true
                // Detaches the listener if no layout pass happened within 1000ms, so a later
                // layout cannot scroll again.
                webView.removeOnLayoutChangeListener(layoutChangeListener)
            }
        }, fallbackDelay)
    }

    /**
     * hasAppliedScroll is a snapshot from the caller; when it is true this does nothing, including
     * leaving the overlay up.
     */
    private fun applyScrollAndHideOverlay(
        webView: WebView,
        targetPosition: Int,
        logPrefix: String,
        showOverlay: Boolean,
        hasAppliedScroll: Boolean,
        scenario: String
    ) {
        if (!hasAppliedScroll) {
            webView.scrollTo(0, targetPosition)
            NBCLog.d("$logPrefix", "Scroll position applied ($scenario), scrollY: ${webView.scrollY}")
            // With showOverlay false, or no overlay shown, only the scroll is applied.
            if (showOverlay && overlayView != null) {
                hideWhiteOverlay(logPrefix)
            }
        }
    }

    /**
     * Shows a white fullscreen overlay to hide visual glitches during transitions.
     */
    private fun showWhiteOverlay(webView: WebView, logPrefix: String) {
        try {
            // Guards against stacking a second overlay; only one is tracked in overlayView.
            if (overlayView != null) return // Already showing

            // The overlay needs a ViewGroup parent to cover the WebView; when the WebView is
            // detached nothing is shown and overlayView stays null.
            val parent = webView.parent as? ViewGroup
            if (parent != null) {
                overlayView = View(webView.context).apply {
                    setBackgroundColor(android.graphics.Color.WHITE)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
                // Added last, so it draws above the WebView and its siblings in that parent.
                parent.addView(overlayView)
            } else {
                NBCLog.w("###WebViewScrollRestorer", "Could not find parent view group for overlay")
            }
        } catch (e: Exception) {
            NBCLog.e("###WebViewScrollRestorer", "Error showing white overlay", e)
        }
    }

    /**
     * Hides the white overlay with animation.
     */
    internal fun hideWhiteOverlay(logPrefix: String) {
        try {
            // No-op when no overlay is shown. Removal and clearing happen only in the end action,
            // about 300ms later, so overlayView stays non-null until then and showWhiteOverlay
            // will not add another.
            overlayView?.let { overlay ->
                overlay.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction {
                        (overlay.parent as? ViewGroup)?.removeView(overlay)
                        if (overlayView === overlay) overlayView = null
                        NBCLog.d("###WebViewScrollRestorer", "White overlay hidden after scroll transition")
                    }
                    .start()
            }
        } catch (e: Exception) {
            NBCLog.e("###WebViewScrollRestorer", "Error hiding white overlay", e)
            // Fallback: remove immediately without animation if animation fails
            try {
                (overlayView?.parent as? ViewGroup)?.removeView(overlayView)
                overlayView = null
            } catch (e2: Exception) {
                NBCLog.e("###WebViewScrollRestorer", "Error in fallback overlay removal", e2)
            }
        }
    }

    /**
     * Cleans up any pending callbacks and overlays.
     */
    fun cleanup() {
        // Null token drops every pending post from this handler, including fallbacks queued by
        // earlier restore calls. Layout listeners are not removed here.
        handler.removeCallbacksAndMessages(null)
        try {
            // Removed at once without animation. A fade already running can still run its end
            // action, which only removes a view that is already detached.
            overlayView?.let { overlay ->
                (overlay.parent as? ViewGroup)?.removeView(overlay)
            }
            overlayView = null
        } catch (e: Exception) {
            // Ignore cleanup errors
        }
    }

    companion object {
        private const val OVERLAY_DURATION_MS = 2000L
        private const val SCROLL_TOLERANCE_PX = 10
        private val VERIFICATION_DELAYS = listOf(100L, 200L, 300L, 500L, 800L)
        private val ADDITIONAL_ATTEMPT_DELAYS = listOf(300L, 600L)
    }

    /**
     * Restores scroll position after onPageFinished callback.
     * The overlay should already be shown.
     * This just waits for layout to be stable and applies scroll, then hides overlay.
     *
     * @param webView The WebView to restore scroll position on
     * @param targetPosition The vertical scroll position to restore
     * @param logPrefix Prefix for log messages
     * @param showOverlay Whether to hide the overlay after scroll (overlay should already be shown)
     */
    fun restoreScrollPositionAfterPageFinished(
        webView: WebView,
        targetPosition: Int,
        logPrefix: String = "WebViewScrollRestorer",
        showOverlay: Boolean = true
    ) {
        // Same single-apply flag pattern as restoreScrollPosition, without the 100ms attempt; only
        // a layout pass or the timeout can scroll.
        var hasAppliedScroll = false

        // Listen for layout changes after onPageFinished (layout may be recalculating content height)
        val layoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // If the fallback scrolled first, it also detached this listener, so this normally
                // runs with hasAppliedScroll false.
                applyScrollAndHideOverlayAfterPageFinished(
                    webView,
                    targetPosition,
                    logPrefix,
                    showOverlay,
                    hasAppliedScroll,
                    "OnLayoutChangeListener after onPageFinished"
                )
                if (!hasAppliedScroll) hasAppliedScroll = true
                webView.removeOnLayoutChangeListener(this)
            }
        }
        webView.addOnLayoutChangeListener(layoutChangeListener)

        // Fallback: if the overlay is still showing or the scroll is pending after a delay, apply scroll and hide it
        val fallbackDelay = 1500L
        handler.postDelayed({
            // Runs while the overlay is up or the scroll is still pending. If the listener scrolled
            // but showOverlay was false, the overlay is still up, yet nothing is scrolled or hidden,
            // because the flag is already true. With no overlay the pending scroll is applied here.
            if (overlayView != null || !hasAppliedScroll) {
                NBCLog.d("###WebViewScrollRestorer", "Fallback: applying scroll and hiding overlay after timeout")
                applyScrollAndHideOverlayAfterPageFinished(
                    webView,
                    targetPosition,
                    logPrefix,
                    showOverlay,
                    hasAppliedScroll,
                    "fallback"
                )
                hasAppliedScroll = true
                webView.removeOnLayoutChangeListener(layoutChangeListener)
            }
        }, fallbackDelay)
    }

    /**
     * Differs from applyScrollAndHideOverlay only in log tag; same snapshot rule for
     * hasAppliedScroll.
     */
    private fun applyScrollAndHideOverlayAfterPageFinished(
        webView: WebView,
        targetPosition: Int,
        logPrefix: String,
        showOverlay: Boolean,
        hasAppliedScroll: Boolean,
        scenario: String
    ) {
        if (!hasAppliedScroll) {
            webView.scrollTo(0, targetPosition)
            NBCLog.d("###WebViewScrollRestorer", "Scroll position applied ($scenario), scrollY: ${webView.scrollY}")
            if (showOverlay && overlayView != null) {
                hideWhiteOverlay(logPrefix)
            }
        }
    }

}
