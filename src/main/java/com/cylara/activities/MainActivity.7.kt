/*
 * Hosts the app's main screen and reacts to event-bus messages that move live, on-demand, playlist
 * and vertical video between embedded, picture-in-picture, overlay and fullscreen states. Overlay
 * managers are registered with one PipManager by class, each through a builder lambda that
 * inflates its stub and wires it to the navigation bar and pip container. Live-embed state is read
 * from and pushed to embedLiveVideoViewModel, so handlers combine its display and playing modes
 * with the current main-container fragment before changing it. The bottom navigation bar, bottom
 * padding, accessibility visibility and screen orientation are adjusted in step with those video
 * transitions.
 */
package com.cylara.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.cylara.R
import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.branch.BranchComponent
import com.cylara.databinding.BentoMainBinding
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.fragments.CoverWebFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.VerticalVideoPlaylistFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiManager
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.utils.UserConfigs
import com.cylara.video.StreamSentryClient
import com.cylara.views.EmbedLiveOverlayManager
import com.cylara.views.LiveVideoOverlay
import com.cylara.views.LiveVideoPlaybackEvent
import com.cylara.views.NBCBottomNavigationView
import com.cylara.views.PipManager
import com.cylara.views.PipOverlayManager
import com.cylara.views.PipView
import com.cylara.views.PlaylistOverlayManager
import com.cylara.views.PlaylistVideoOverlay

/**
 * Each public onEventMainThread overload takes one event type, so the argument's class alone
 * decides which handler runs.
 */
open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {

    /**
     * Every handler reads views through this binding, so none of them may run before it is
     * assigned.
     */
    private lateinit var binding: BentoMainBinding
    private val newsApiManager: ApiManager = AppModule.provideApiManager()

    private var castMiniController: ViewGroup? = null

    private val pipManager = PipManager()

    private val applyBottomPadding: () -> Unit
    private val removeBottomPadding: () -> Unit

    // UI initialization functions

    private fun createEmbedLiveOverlayManager() =
            pipManager.initializeManager(EmbedLiveOverlayManager::class, this) {
                // Inflate overlay stub
                binding.liveVideoOverlayStub.setLayoutResource(R.layout.overlay_video_live_stub)
                // A ViewStub can be inflated only once, so this builder must not run a second time
                // for the same binding.
                val embedVideoOverlay = binding.liveVideoOverlayStub.inflate() as LiveVideoOverlay
                // Prepare manager
                val listener = EmbedLiveOverlayListener(this)
                val bottomNavigationView = binding.navigation
                val constraintLayout = binding.pipContainer
                EmbedLiveOverlayManager(
                        embedVideoOverlay,
                        listener,
                        bottomNavigationView,
                        constraintLayout
                )
            }

    /**
     * Nullable, so the listener calls below use safe calls and do nothing while no live tile is
     * bound.
     */
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null

    /**
     * Resets the embed only when all four checks hold: the playing mode is known, the autoplay
     * flag disagrees with the config, and the display is neither PIP nor ERROR. For example,
     * isAutoPlay true against shouldAutoPlay false while in EMBED resets, but the same mismatch in
     * PIP keeps the running player.
     */
    private fun checkIfAutoPlayWasFlipped(embedConfig: EmbedLiveVideoConfig) {
        with(embedLiveVideoViewModel) {
            val displayMode = currentDisplayMode
            if (
                currentPlayingMode != PlayingMode.UNDETERMINED &&
                isAutoPlay != embedConfig.shouldAutoPlay &&
                displayMode != VideoDisplayMode.PIP && displayMode != VideoDisplayMode.ERROR
            ) resetToInitialState()
        }
    }

    /**
     * Autoplay needs both the user setting and the view model's isAutoPlay, and the display
     * manager must not already be active. If any check fails, nothing is started and the view
     * model is only synced to the current display and playing mode.
     */
    private fun checkLiveAutoPlayAndDisplayMode() {
        val isVideoAutoPlay = UserConfigs.canAutoPlayVideo
        val shouldStartAutoPlay = with(embedLiveVideoViewModel) {
            isAutoPlay && !embedVideoDisplayManager.isActive
        }
        NBCLog.d("NGGOOG-6402",
                "checkLiveAutoPlayAndDisplayMode(canAutoPlayVideo: $isVideoAutoPlay, " +
                "beginAutoPlay: $shouldStartAutoPlay)")
        if (isVideoAutoPlay && shouldStartAutoPlay) embedLiveVideoViewModel.apply {
            startAutoPlay()
            setEmbedMode()
        } else {
            // Sync live embed display & playing mode to view model
            embedLiveVideoViewModel.syncLiveEmbedToDisplayAndPlayingMode()
        }
    }

    /**
     * Re-applies the current display mode so a rebound tile matches it; TEASE resets to the
     * initial state, and any other mode, such as FULLSCREEN, is left as it is.
     */
    private fun syncLiveEmbedDisplayModeOnBind() {
        val displayMode = embedLiveVideoViewModel.currentDisplayMode
        when (displayMode) {
            VideoDisplayMode.TEASE -> embedLiveVideoViewModel.resetToInitialState()
            VideoDisplayMode.PIP -> embedLiveVideoViewModel.setPipMode()
            VideoDisplayMode.EMBED -> embedLiveVideoViewModel.setEmbedMode()
            VideoDisplayMode.ERROR -> embedLiveVideoViewModel.setWithError()
            else -> {} // Do nothing by default
        }
    }

    private fun inflatePlaylistOverlay(): PlaylistVideoOverlay {
        binding.playlistVideoOverlayStub.setLayoutResource(R.layout.overlay_video_playlist_stub)
        return binding.playlistVideoOverlayStub.inflate() as PlaylistVideoOverlay
    }

    /**
     * Builds the playlist manager from the playlist overlay binding plus the same navigation bar
     * and pip container used by the live manager.
     */
    private fun createPlaylistOverlayManager() =
            pipManager.initializeManager(PlaylistOverlayManager::class, this) {
                val pvob = playlistVideoOverlayBinding
                val bn = binding.navigation
                val cl = binding.pipContainer
                PlaylistOverlayManager(pvob, bn, cl)
            }

    fun loadPlaylist(header: String?, playlists: List<Video>, position: Int) {
        createPlaylistOverlayManager().loadPlaylistOverlay(header, playlists, position)
    }

    fun loadVerticalVideoPlaylist(playlists: List<Video>, position: Int) {
        // A single video first fetches its associated playlist, with that video prepended, and the
        // fragment opens only in onSuccess. Two or more videos are used as given.
        if (playlists.size == 1) untilDestroy(
            newsApiManager.loadAssociatedPlaylistAndPrependVideo(playlists.first(), onSuccess = { videos ->
                verticalVideoViewModel.setVideoPlaylist(position, videos)
                launchFragment(VerticalVideoPlaylistFragment(), "VerticalVideo")
            })
        ) else {
            verticalVideoViewModel.setVideoPlaylist(position, playlists)
            launchFragment(VerticalVideoPlaylistFragment(), "VerticalVideo")
        }
    }

    /**
     * Returns the intent's data URI, or else one parsed from its "id" extra.
     */
    fun extractLink(intent: Intent): Uri? {
        // The extras may be absent, which gives null, and a missing key gives an empty string, so
        // both cases fall through to null below.
        val id: String? = intent.extras?.getString("id", "")
        // The intent's data URI always takes priority, and the id extra is trimmed before parsing.
        return intent.data ?: if (id.isNullOrEmpty()) null else Uri.parse(id.trim())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result only when a local news manager exists.
        AppModule.localNewsManager
                ?.requestPermissionResult(this, requestCode, grantResults)
    }

    /**
     * Registration happens as a property initializer, so the launcher is created when the activity
     * is constructed, before it is started.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(RequestPermission()) { isGranted: Boolean ->
            if (!isGranted) {
                (4001 showToast R.string.notifications_disabled).show()
            }
        }

    // Event bus functions:

    class RouteFrontEvent(val query: String?)

    data class RouteContentItemEvent(val item: ContentItem)

    class NotificationPermissionRequest

    enum class PlayerType {
        LiveVideo,
        VOD,
        VerticalVideo,
        LiveAudio
    }

    /**
     * The result comes back to requestPermissionLauncher, which shows a toast only on denial.
     */
    fun onEventMainThread(e: NotificationPermissionRequest) {
        requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
    }

    /**
     * While an overlay covers the screen, main-container content is hidden from accessibility
     * services so they do not read through to it.
     */
    fun onEventMainThread(e: PipOverlayManager.PipOverlayShownEvent) {
        ViewCompat.setImportantForAccessibility(
                binding.mainContainer,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        )
        pipManager.onOverlayShownEvent(this, e)
        binding.navigation.hide()
    }

    fun onEventMainThread(e: PipOverlayManager.PipOverlayHiddenEvent) {
        ViewCompat.setImportantForAccessibility(
                binding.mainContainer,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        )
        // Once the overlay is hidden, the nav bar stays hidden for FrontFragment and for
        // NBCWebFragment unless it is a CoverWebFragment; every other screen shows it.
        val screenSlug: Fragment? =
                supportFragmentManager.findFragmentById(R.id.main_container)
        if (screenSlug is FrontFragment ||
                screenSlug is NBCWebFragment && screenSlug !is CoverWebFragment) hideBottomNav()
        else showBottomNav()
    }

    fun onEventMainThread(e: NBCBottomNavigationView.OnHiddenChangeEvent) {
        castMiniController?.let {
            // Places the cast mini controller just above the nav bar's target position; a targetY
            // of 1800 and a height of 120 animate it to y = 1680.
            it.animate().y((binding.navigation.targetY - it.height).toFloat())
        }
    }

    fun onEventMainThread(e: PipView.PipStateChangeEvent) {
        // Padding is adjusted for the new mode and orientation before any mode-specific work.
        pipManager.adjustBottomPadding(
                e.state.mode,
                resources.configuration.orientation
        )
        when (e.state.mode) {
            PipView.Mode.PIP -> {
                // Only a linear stream with live StreamSentry playback enabled drops the tile's
                // click listener and switches the view model to PIP.
                if (
                    StreamSentryClient.isEnabledForLivePlayback &&
                    e.pipViewTag == PipView.PipViewTag.LINEAR
                ) with(embedLiveVideoViewModel) {
                    embedLiveVideoModuleBinding?.root?.setOnClickListener(null)
                    setPipMode()
                }
                setDefaultOrientation()
            }
            PipView.Mode.FULLSCREEN, PipView.Mode.OVERLAY -> {
                // Fullscreen and overlay restore the user's original orientation; any other mode
                // goes back to the default.
                requestedOrientation = originalUserOrientation
                if (
                    StreamSentryClient.isEnabledForLivePlayback &&
                    e.pipViewTag == PipView.PipViewTag.LINEAR &&
                    embedLiveVideoViewModel.currentDisplayMode != VideoDisplayMode.FULLSCREEN
                ) embedLiveVideoViewModel.apply {
                    setFullscreenMode()
                }
            }
            else -> setDefaultOrientation()
        }
    }

    fun onEventMainThread(e: LiveVideoPlaybackEvent.Play) {
        // Starting live video stops the other player types, and the picture-in-picture action
        // becomes a pause button.
        closeOtherPlayersFor(PlayerType.LiveVideo)
        updatePictureInPictureActions(R.drawable.btn_pause, getString(R.string.pause), 2, 2, false)
    }

    fun onEventMainThread(e: PipView.PipCloseEvent) {
        setDefaultOrientation()
        when (e.pipViewTag) {
            // A closed live PiP returns to the embed if the current screen still hosts it;
            // otherwise the live embed is reset.
            PipView.PipViewTag.LINEAR -> {
                if (!shouldStopLiveVideoOnBackNav()) {
                    embedLiveVideoViewModel.setEmbedMode()
                } else embedLiveVideoViewModel.resetToInitialState()
            }
            PipView.PipViewTag.VOD -> {
                val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)
                val containsEmbedLive = fragment != null && fragmentContainsEmbedLive(fragment)
                var isPlaylistModeNone = false
                var isPlaylistOverlayVisible = false
                // Both flags start false, so if this block does not run they keep that value and
                // the checks below read as not NONE and not visible.
                pipManager.getManager(PlaylistOverlayManager::class) {
                    isPlaylistModeNone = pipContent?.mode == PipView.Mode.NONE
                    isPlaylistOverlayVisible = isOverlayVisible
                }
                // Auto-play the live embed only if the playlist player is not in NONE mode,
                // nothing is casting and the playlist overlay is hidden
                if (!isPlaylistModeNone && !castManager.isConnected && containsEmbedLive &&
                        !isPlaylistOverlayVisible) {
                    checkLiveAutoPlayAndDisplayMode()
                }
            }
        }
    }

    private fun shouldStopLiveVideoOnBackNav(): Boolean {
        // With no fragment in the main container, this returns false, so a closed live PiP returns
        // to embed mode.
        val frag: Fragment = supportFragmentManager.findFragmentById(R.id.main_container) ?: return false
        // FULLSCREEN_ONLY playback never falls back to an embed, even on a screen that has one.
        return !fragmentContainsEmbedLive(frag)
                || embedLiveVideoViewModel.currentPlayingMode == PlayingMode.FULLSCREEN_ONLY
    }

    private fun setEmbeddedPackageClickListener() {
        // In ERROR a tap reloads the video; any other state posts Play, which stops other players,
        // and then switches to fullscreen.
        val onClickListener = View.OnClickListener {
            if (embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.ERROR) {
                onReloadVideo()
                return@OnClickListener
            } else {
                AppModule.eventBus.post(LiveVideoPlaybackEvent.Play)
                embedLiveVideoViewModel.setFullscreenMode()
            }
        }
        // The same listener is set on the whole tile and on its play button, so both act the same
        // way.
        embedLiveVideoModuleBinding?.root?.setOnClickListener(onClickListener)
        embedLiveVideoModuleBinding?.embed?.embedVideoPlay?.setOnClickListener(onClickListener)
    }

    fun onEventMainThread(e: PlaylistOverlayManager.PlaySingleVideoEvent) {
        loadItemById(e.videoId)
    }

    fun onEventMainThread(e: SlideShowActivity.SlideshowShownEvent) {
        loadItemById(e.slideshowId)
    }

    fun onEventMainThread(e: NBCFragment.HideNavBar) {
        hideBottomNav()
        // System-bar padding is removed only when the event asks to hide the system bar as well.
        if (e.hideSystemBar) removeBottomPadding()
    }

    fun onEventMainThread(e: NBCFragment.ShowNavBar) {
        // Padding is applied before the nav bar is shown, the reverse of the order used when
        // hiding.
        applyBottomPadding()
        showBottomNav()
    }

    fun onEventMainThread(e: RouteContentItemEvent) {
        routeContentItem(e.item)
    }

    fun onEventMainThread(e: RouteFrontEvent) {
        routeFront(e.query)
    }
}
