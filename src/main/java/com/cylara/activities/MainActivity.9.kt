/*
 * Reacts to events delivered on the main thread and to raw key and touch input for the main
 * activity. A picture-in-picture play event switches the system picture-in-picture control to
 * pause and may close other players. Finishing onboarding replays one link held in shared
 * preferences, removes the fragment in the main view and clears both stored links. Volume keys
 * unmute a visible picture-in-picture player, and a tap outside a focused text field hides the
 * keyboard. The remaining helpers build the listen tab with analytics, redraw for day or night,
 * pick the shorts or discover tab from a feature flag, and declare the nested event and payload
 * types.
 */
package com.cylara.activities

import android.graphics.Rect
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.auth.AuthZErrorDialogue
import com.cylara.branch.BranchComponent
import com.cylara.databinding.BentoMainBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.ListenFragment
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.OnboardingFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.FastChannelItem
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.UserConfigs
import com.cylara.utils.hideKeyboard
import com.cylara.utils.isDeepLink
import com.cylara.views.PipManager
import com.cylara.views.PipView
import com.cylara.views.VideoPipView
import org.koin.android.ext.android.get

// This file shows part 9 of 9 of the MainActivity class. The other parts hold its other members.
// This part handles Branch and non-Branch link routing after onboarding, key and touch handling,
// day/night and bottom-nav updates, and the event and state holder types the activity uses.
// Members used here and declared in other parts:
//   fun getEmbedLiveVideoViewModel(): EmbedLiveViewModel
//   private fun getPlaylistVideoOverlayBinding(): PlaylistVideoOverlay
//   fun getListenTabViewModel(): ListenTabViewModel
//   private fun routeNonBranchLink(url: String)
//   private fun routeBranchLink(url: String)
//   private fun selectNavItem(itemId: Int)
//   fun routeDeepLink(uri: Uri, s: String?, b: Boolean?, z: Boolean)
//   fun closeOtherPlayersFor(playerType: PlayerType)
//   internal fun updatePictureInPictureActions(iconId: Int, title: String, controlType: Int, requestCode: Int, showPrevNext: Boolean)
open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {

    companion object SystemPipActions

    private lateinit var binding: BentoMainBinding

    /**
     * Keys under which a pending link is held until onboarding ends; routeLinksAfterOnboarding
     * resets both to an empty string afterwards.
     */
    private val branchLinkPrefKey = "branchLinkPrefKey"
    private val nonBranchLinkPrefKey = "nonBranchLinkPrefKey"

    // for PIP
    private val pipManager: PipManager = get()

    /**
     * Read and reset by getListenFragment, so only the next listen fragment it builds reports a
     * return from the player.
     */
    private var launchListenFragmentFromPlayer = false

    fun onEventMainThread(event: VideoPipView.PlayEvent) {
        // The video has just started playing, so the system picture-in-picture action becomes
        // pause, and previous and next show only when the event asks for them.
        updatePictureInPictureActions(
            R.drawable.btn_pause,
            getString(R.string.pause),
            2,
            2,
            event.showPrevNextInSystemPip
        )
        // A linear tag leaves other players open; every other tag closes the others in favour of
        // VOD playback.
        if (event.pipViewTag != PipView.PipViewTag.LINEAR) {
            closeOtherPlayersFor(PlayerType.VOD)
        }
    }

    fun onEventMainThread(event: OnboardingFragment.OnOnboardingFlowFinished) {
        UserConfigs.updateOnboardingKey()
        routeLinksAfterOnboarding()
    }

    // for onboarding flow
    private fun routeLinksAfterOnboarding() {
        val branchLink = AppModule.sharedPreferences.getString(branchLinkPrefKey, "") ?: ""
        val nonBranchLink = AppModule.sharedPreferences.getString(nonBranchLinkPrefKey, "") ?: ""

        // The non-branch link wins: if both keys hold a link, only the non-branch one is routed,
        // and the branch link is then cleared without being used.
        if (nonBranchLink.isNotEmpty()) {
            routeNonBranchLink(nonBranchLink)
        } else if (branchLink.isNotEmpty()) {
            routeBranchLink(branchLink)
        } else {
            // With no pending link, the tab already selected in the bottom navigation is selected
            // again through selectNavItem.
            selectNavItem(binding.navigation.selectedItemId)
        }

        // Removes whatever fragment occupies main_view; commitAllowingStateLoss lets the removal
        // run even after the activity state has been saved.
        supportFragmentManager.findFragmentById(R.id.main_view)?.let {
            supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        // Clearing both keys stops the same link from being replayed when onboarding finishes
        // again.
        AppModule.sharedPreferences.edit {
            putString(branchLinkPrefKey, "")
            putString(nonBranchLinkPrefKey, "")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Unmuting happens only while picture in picture is visible, and the key still reaches
        // super, so normal volume handling is kept.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && pipManager.isVisible) {
            pipManager.unMute()
        }
        return super.onKeyDown(keyCode, event)
    }

    // dismiss keyboard as soon as user touch any other position
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Only the first touch-down of a gesture is checked, and the event is always passed on to
        // super afterwards.
        if (action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let { v ->
                if (v is EditText) {
                    val outRect = Rect()
                    v.getGlobalVisibleRect(outRect)
                    // A touch inside the field's visible rectangle keeps focus; anywhere else
                    // clears focus and closes the keyboard.
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        v.clearFocus()
                        hideKeyboard(v)

                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun getListenFragment(): NBCFragment {
        // The default reports a return from the navigation bar; the player flag switches this once
        // and is cleared at the same time.
        var action = AnalyticsAction.AUDIO_RETURN_FROM_NAVBAR
        if (launchListenFragmentFromPlayer) {
            launchListenFragmentFromPlayer = false
            action = AnalyticsAction.AUDIO_RETURN_FROM_PLAYER
        }

        val activeStream = listenTabViewModel.uiState.value?.activeStream
        eventTracker.trackAudioPlayerEvents(
            action,
            station = activeStream?.station ?: "",
            type = activeStream?.type
        )

        return ListenFragment()
    }

    private fun applyDayNightManually(dayTime: Boolean) {
        // Both views are redrawn before the navigation bar colour is taken again from primary_bg,
        // so the bar matches the new mode.
        playlistVideoOverlayBinding.redrawOnUIModeChange()
        binding.navigation.redrawOnUIModeChange(dayTime)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.primary_bg)
        DarkThemeUtil.updateSystemNavIconTheme(window, binding.mainView)
    }

    private fun toggleShortsOrDiscoverTab() {
        // The flag is read once for each item; while it stays the same, exactly one of shorts or
        // discover is visible.
        binding.navigation.menu.findItem(R.id.bottom_nav_shorts).isVisible =
            logAndGetFeatureValue(ConfigManager, Features.shortsTab)
        binding.navigation.menu.findItem(R.id.bottom_nav_discover).isVisible =
            !logAndGetFeatureValue(ConfigManager, Features.shortsTab)

    }

    fun interceptDeepLink(uri: Uri?): Boolean {
        // Routes and returns true only for a non-null URI that passes isDeepLink; otherwise it
        // returns false and routes nothing.
        if (uri != null && uri.isDeepLink()) {
            routeDeepLink(uri, null)
            return true
        }
        return false
    }


    object LaunchListenFragmentFromPlayer
    class NotificationPermissionRequest
    class NotificationPermissionResult(private val granted: Boolean)

    enum class IntentContext { EXTERNAL, WIDGET, HISTORY, NONE }
    /**
     * Player kinds passed to closeOtherPlayersFor to choose which players stay open.
     */
    enum class PlayerType { LiveVideo, VOD, VerticalVideo, LiveAudio }
    class PlayPauseCastedStream(val isPlaying: Boolean)
    class ResetHomePageState

    data class ViewShortPayload(
        val activeVideoId: String,
        val packageVideoIds: List<String>
    )

    class LoadItemByUrl(val url: String)
    class PopupLoadingUrlMessage(val url: String, val external: Boolean)
    /**
     * Popup with an optional theme resource and an optional completion callback, both null by
     * default.
     */
    class PopupMessage(val title: String, val text: String, val themeResId: Int? = null, val completion: (() -> Unit)? = null)

    data class RouteContentItemEvent(val item: ContentItem)
    class RouteDiscoverPopup
    class RouteFastChannel(val fastChannel: FastChannelItem)
    class RouteToHomeOrFrontFragmentEvent(val query: String)
    class RouteToSettingsEvent
    class RoutePlaylistEvent(val header: String, val playlists: List<PlaylistVideo>, val position: Int)
    class RouteVerticalVideoPlaylistEvent(val playlists: List<PlaylistContentItem>, val position: Int)
    class RouteFrontEvent(val query: String?)
    class RouteShortsCollectionEvent(val payload: ViewShortPayload?)


    fun onReloadVideo() {
        /**
         * Lets the authorization error dialog show again before the embedded live video is put in
         * embed mode and restarted.
         */
        AuthZErrorDialogue.canShow = true
        embedLiveVideoViewModel.setEmbedMode()
        embedLiveVideoViewModel.restartVideo()
    }
}
