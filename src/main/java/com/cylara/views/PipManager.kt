package com.cylara.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.cylara.activities.BaseActivity
import kotlin.reflect.KClass

/**
 * Holds the main screen's player managers (one per kind: playlist video, live embed), one instance
 * each, and hands them the activity's lifecycle, back presses, configuration and system
 * picture-in-picture changes.
 */
class PipManager {

    private val managers = LinkedHashMap<KClass<*>, PipOverlayManager<*>>()

    private var pipContainer: ViewGroup? = null
    private var actionBarHeight = 0
    private var applyBottomPadding: (() -> Unit)? = null
    private var removeBottomPadding: (() -> Unit)? = null

    /** The system PiP window's action buttons (MainActivity.updatePictureInPictureActions) broadcast to the managers. */
    private val pipActions = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = managers.values.forEach { it.processPipIntent(intent) }
    }

    /** True while a player is shown, in its overlay or in the PiP window. */
    val isVisible: Boolean
        get() = managers.values.any { it.pipContent != null || it.isOverlayVisible() }

    fun initializeViews(pipContainer: ViewGroup, actionBarHeight: Int) {
        // a new activity brings new views: managers built on the old ones are dropped
        if (this.pipContainer !== pipContainer) onDestroy()
        this.pipContainer = pipContainer
        this.actionBarHeight = actionBarHeight
    }

    fun setBottomPaddingCallbacks(applyBottomPadding: () -> Unit, removeBottomPadding: () -> Unit) {
        this.applyBottomPadding = applyBottomPadding
        this.removeBottomPadding = removeBottomPadding
        managers.values.forEach {
            it.applyBottomPadding = applyBottomPadding
            it.removeBottomPadding = removeBottomPadding
        }
    }

    /** The manager of that kind, built by [create] the first time. */
    fun <M : PipOverlayManager<*>> initializeManager(kClass: KClass<M>, activity: BaseActivity, create: () -> M): M {
        @Suppress("UNCHECKED_CAST")
        (managers[kClass] as? M)?.let { return it }
        return create().also {
            it.applyBottomPadding = applyBottomPadding
            it.removeBottomPadding = removeBottomPadding
            it.overlay.attachToolbarToActivity(activity, it.header)
            managers[kClass] = it
        }
    }

    /** Runs [block] on the manager of that kind, if there is one. */
    fun <M : PipOverlayManager<*>> getManager(kClass: KClass<M>, block: M.() -> Unit) {
        @Suppress("UNCHECKED_CAST")
        (managers[kClass] as? M)?.block()
    }

    fun closeManager(kClass: KClass<*>) {
        managers.remove(kClass)?.onDestroy()
    }

    fun isManagerActive(manager: PipOverlayManager<*>?): Boolean =
        manager != null && managers.containsValue(manager) && manager.pipContent != null

    fun hideOverlay() {
        managers.values.forEach { it.hideOverlay() }
    }

    /** Back goes to the player shown fullscreen or in its overlay first; false when none took it. */
    fun handleBackPress(): Boolean =
        managers.values.firstOrNull { it.isFullScreen || it.isOverlayVisible() }?.doOnBackPress() ?: false

    fun onOverlayShownEvent(activity: BaseActivity, e: PipOverlayManager.PipOverlayShownEvent) {
        managers.values.filter { it.isOverlayVisible() }.forEach {
            it.overlay.attachToolbarToActivity(activity, e.header)
        }
    }

    fun adjustBottomPadding(mode: PipView.Mode, orientation: Int) {
        managers.values.filter { it.pipContent != null }.forEach { it.adjustBottomPadding(mode, orientation) }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        managers.values.forEach { it.onConfigurationChanged(newConfig) }
    }

    /** The app goes to the background with a player shown: [enterSystemPip] takes it into system PiP. */
    fun onUserLeaveHint(enterSystemPip: () -> Unit) {
        if (managers.values.any { it.pipContent != null }) enterSystemPip()
    }

    fun onPictureInPictureModeChanged(
        hostActivity: BaseActivity,
        pipContainer: ViewGroup,
        isLargeLayout: Boolean,
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        val topInset = ViewCompat.getRootWindowInsets(pipContainer)
            ?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        // the window's buttons reach the players while the app is in it
        if (isInPictureInPictureMode) ContextCompat.registerReceiver(hostActivity, pipActions,
            IntentFilter("media_control").apply { addAction("previous_video_action"); addAction("next_video_action") }, ContextCompat.RECEIVER_NOT_EXPORTED)
        else hostActivity.unregisterReceiver(pipActions)
        managers.values.filter { it.pipContent != null }.forEach { manager ->
            val content = manager.pipContent ?: return@forEach
            if (isInPictureInPictureMode) {
                // the player fills the system window; its mode is restored when the app comes back
                manager.returnState = content.mode
                content.enterFullScreenMode(0f)
            } else if (hostActivity.isFinishing) {
                manager.onSystemPipDismissed(actionBarHeight, topInset, newConfig)
            } else {
                manager.onRestoreFromSystemPip(actionBarHeight, topInset, newConfig)
            }
        }
    }

    fun unMute() {
        managers.values.forEach { it.pipContent?.unMute() }
    }

    fun onStart() {
        managers.values.forEach { it.pipContent?.onStart() }
    }

    fun onResume(inSystemPip: Boolean) {
        managers.values.forEach { it.pipContent?.onResume(inSystemPip) }
    }

    fun onPause(inSystemPip: Boolean) {
        managers.values.forEach { it.pipContent?.onPause(inSystemPip) }
    }

    fun onStop(isFinishing: Boolean) {
        managers.values.forEach { it.pipContent?.onStop(isFinishing) }
    }

    fun onDestroy() {
        managers.values.forEach {
            it.pipContent?.onDestroy()
            it.onDestroy()
        }
        managers.clear()
    }
}
