/*
 * Turns event-bus events into navigation for the main screen. Events arrive through the
 * onEventMainThread handlers, which select bottom-nav tabs, launch fragments, load playlists, show
 * popups and forward audio, cast and player state to view models. It also moves the embedded
 * player in and out of system picture-in-picture and builds the remote actions shown in the PiP
 * window. The handlers share binding, pipManager, webTag and removeBottomPadding, which are
 * lateinit. Each must be assigned before any handler that reads it runs, or the access throws.
 */
package com.cylara.activities

import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.cylara.R
import com.cylara.branch.BranchComponent
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.listentab.data.domain.DockedPlayerBusEvent
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.databinding.BentoMainBinding
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.FastChannelHubFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.ListenFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.BaseApiManager
import com.cylara.model.structures.Config
import com.cylara.model.structures.FastChannelItem
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.Video
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.LiveAudioService
import com.cylara.utils.PopupUtils
import com.cylara.video.StreamSentryClient
import com.cylara.views.PipManager
import com.cylara.views.PlaylistOverlayManager
import com.cylara.views.VideoPipView
import com.cylara.views.copy
import com.cylara.web.NBCWebViewClient
import rx.Subscriber

open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    private lateinit var binding: BentoMainBinding

    /**
     * Set to true when the activity enters system PiP in onPictureInPictureModeChanged.
     */
    private var enteredSystemPipBeforeResume = false

    /**
     * Cleared to null whenever a ResetHomePageState event is received.
     */
    private var homePageLastLayoutManagerState: Parcelable? = null
    /**
     * Set to true when a LaunchListenFragmentFromPlayer event has to switch to the Live tab.
     */
    private var launchListenFragmentFromPlayer = false

    // Manages PiP state
    private lateinit var pipManager: PipManager

    /**
     * Tag used both to remove and to relaunch the fast channel hub, so only one copy of it stays
     * on the back stack.
     */
    private lateinit var webTag: String

    /**
     * The builder exists only on API 26 and above. When it is null, updatePictureInPictureActions
     * builds its actions but never applies them.
     */
    private val mPictureInPictureParamsBuilder: PictureInPictureParams.Builder? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) PictureInPictureParams.Builder() else null

    /** Callback to remove bottom padding. */
    private lateinit var removeBottomPadding: () -> Unit


    /**
     * Event handler forwards isPlaying to the Listen tab as an attach or a pause of the current
     * guideId.
     */
    class PlayPauseCastedStream(val isPlaying: Boolean)

    /**
     * Marker event asking for the Listen tab to be shown.
     */
    object LaunchListenFragmentFromPlayer

    /**
     * The home query only switches to the home tab. Any other query clears the whole back stack
     * and then pushes a FrontFragment for that query with no tag.
     */
    fun onEventMainThread(event: RouteToHomeOrFrontFragmentEvent) {
        if (event.query == BaseApiManager.HOME_PAGE_QUERY) {
            selectNavItem(R.id.bottom_nav_home)
            selectNavFragmentById(R.id.bottom_nav_home)
        } else {
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. If the pop throws
                // IllegalStateException, it is reported as nonfatal and the FrontFragment is still
                // launched.
                supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: IllegalStateException) {
                // Report the failed back stack pop and continue
                crashManager.reportNonfatal(e, "launchFrontFragment")
            }
            launchFragment(FrontFragment(event.query), null)
        }
    }

    /**
     * Selecting the nav item and showing its fragment are separate calls, and both use the profile
     * id.
     */
    fun onEventMainThread(event: RouteToSettingsEvent) {
        selectNavItem(R.id.bottom_nav_profile)
        selectNavFragmentById(R.id.bottom_nav_profile)
    }

    fun onEventMainThread(event: LoadItemByUrl) {
        loadItemByUrl(event.url)
    }

    fun onEventMainThread(event: RoutePlaylistEvent) {
        loadPlaylist(event.header, event.playlists, event.position)
    }

    fun onEventMainThread(event: RouteVerticalVideoPlaylistEvent) {
        loadVerticalVideoPlaylist(event.playlists, event.position)
    }

    /**
     * A payload with package IDs loads those videos and reposts them as a vertical playlist. An
     * empty ID list plays only activeVideoId. A null payload is only logged.
     */
    fun onEventMainThread(event: RouteShortsCollectionEvent) {
        val tag = "MainActivity"
        val payload = event.payload
        if (payload != null) {
            if (payload.packageVideoIds.isNotEmpty()) {
                NBCLog.i(tag, "$$$ Fetching videos and posting RouteVerticalVideoPlaylistEvent with activeVideoId=${payload.activeVideoId} and ${payload.packageVideoIds.size} package IDs")
                val observable = AppModule.apiManager.loadItemsByIds(payload.packageVideoIds)
                // The reposted event carries the response's videos and position -1. activeVideoId
                // is not passed on.
                val onVideosLoaded: (SearchResponse) -> Unit = {
                    // Post event with returned videos
                    eventBus.post(
                        RouteVerticalVideoPlaylistEvent(
                            it.videos,
                            -1
                        )
                    )
                }
                // Only onNext navigates. An error is logged and no event is posted, so the user
                // stays where they were.
                observable.subscribe(object : Subscriber<SearchResponse>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        NBCLog.e(tag, "$$$ Failed to load package videos for activeVideoId=${payload.activeVideoId}")
                    }

                    override fun onNext(response: SearchResponse) {
                        onVideosLoaded(response)
                    }
                })
            } else {
                NBCLog.i(tag, "$$$ Fallback: Posting PlaySingleVideoEvent with videoId=${payload.activeVideoId} (no package IDs)")
                eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
            }
        } else {
            NBCLog.e(tag, "$$$ RouteShortsCollectionEvent received with null payload")
        }
    }

    /**
     * Shows Discover under its tag, hides the bottom nav and switches the theme to light with
     * setDarkTheme(false).
     */
    private fun routeDiscoverPopup() {
        launchFragment(DiscoverFragment(), "DiscoverFragment")
        hideBottomNav()
        DarkThemeUtil.setDarkTheme(false)
    }

    /**
     * Removing any existing fragment with webTag first means repeated events replace the hub
     * instead of stacking copies.
     */
    fun onEventMainThread(event: RouteFastChannel) {
        //remove fast channel fragment from backstack if present
        removeDuplicateFragment(webTag)

        launchFragment(FastChannelHubFragment(event.fastChannel), webTag)
    }

    fun onEventMainThread(event: RouteDiscoverPopup) {
        routeDiscoverPopup()
    }

    fun onEventMainThread(event: PopupLoadingUrlMessage) {
        // Outside the PROD tier, this shows whether the URL loads externally or internally. On
        // PROD it does nothing.
        if (AppModule.modelStore.appConfig.currentTier != Config.Tier.PROD)
            PopupUtils.showMessage(
                this, "Loading ${if (event.external) "EXTERNALLY" else "INTERNALLY"}", event.url
            )
    }

    class PopupLoadingUrlMessage(val url: String, val external: Boolean)

    fun onEventMainThread(event: PopupMessage) {
        PopupUtils.showMessage(this, event.title, event.text, event.themeResId, event.completion)
    }

    fun onEventMainThread(event: NBCWebViewClient.RouteDeepLinkFromWebView) {
        routeDeepLink(event.uri, null)
    }

    class PopupMessage(
        val title: String,
        val text: String,
        val themeResId: Int? = null,
        val completion: (() -> Unit)? = null)

    class LoadItemByUrl(val url: String)
    class RouteToHomeOrFrontFragmentEvent(val query: String)
    class RouteToSettingsEvent()
    class ResetHomePageState()
    class RoutePlaylistEvent(val header: String, val playlists: List<Video>, val position: Int)
    class RouteShortsCollectionEvent(val payload: ViewShortPayload?)
    class RouteVerticalVideoPlaylistEvent(val playlists: List<Video>, val position: Int)

    class RouteDiscoverPopup()
    class RouteFastChannel(val fastChannel: FastChannelItem)

    /**
     * Dropping the saved layout state means the home list is not restored to its old scroll
     * position from this value.
     */
    fun onEventMainThread(event: ResetHomePageState) {
        homePageLastLayoutManagerState = null
    }

    /**
     * Acts only when the Live tab is not selected or the main container is not showing a
     * ListenFragment. If the Listen tab is already on screen, the event is ignored.
     */
    fun onEventMainThread(event: LaunchListenFragmentFromPlayer) {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
        if (binding.navigation.selectedItemId != R.id.bottom_nav_live || fragment == null) {
            launchListenFragmentFromPlayer = true
            selectNavItem(R.id.bottom_nav_live)
        }
    }

    /** Passes play or pause of a casted stream along to the Listen Tab [ListenTabViewModel]  */
    fun onEventMainThread(event: PlayPauseCastedStream) {
        // With no guideId, the event is dropped, because both stream events need a known stream.
        val guideId = audioViewModel.guideId
        if (guideId != null) {
            if (event.isPlaying) {
                listenTabViewModel.onEventReceived(ListenTabEvents.AttachStream(guideId, true))
            } else {
                listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
            }
        }
    }

    /**
     * One handler covers all docked-player events. After any branch runs, the event is removed as
     * sticky so it is not delivered again to later subscribers.
     */
    fun onEventMainThread(event: DockedPlayerBusEvent) {
        when (event) {
            is DockedPlayerBusEvent.CastConnected -> {
                // When cast connects, the local audio notification is dismissed before the view
                // model learns the new cast state.
                if (event.isConnected) eventBus.post(LiveAudioService.DismissNotificationEvent())
                audioViewModel.changeCastState(event.isConnected)

                // The docked player closes only when cast disconnects while an audio stream was
                // being cast.
                if (castManager.isPlayingAudioStream && !event.isConnected) {
                    closeDockedPlayer()
                }
            }

            is DockedPlayerBusEvent.Stop -> closeDockedPlayer()

            is DockedPlayerBusEvent.Start -> audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
        }

        eventBus.removeStickyEvent(event)
    }

    /**
     * Only an explicit logged-out status resets the live embed. A null event or a logged-in status
     * changes nothing.
     */
    internal fun onSSClientAuthEvent(event: StreamSentryClient.AuthStatusChange?) {
        if (event?.isLoggedIn == false) {
            embedLiveVideoViewModel.resetToInitialState()
        }
    }

    private fun hideBottomNav() {
        if (binding.navigation.shown) {
            binding.navigation.hide()
        }
        // Layout params are copied, edited and reassigned so the container lays out again with no
        // bottom margin.
        val params = binding.mainContainer.layoutParams.copy()
        (params as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        binding.mainContainer.layoutParams = params
    }

    private fun showBottomNav() {
        if (!binding.navigation.shown) {
            binding.navigation.show()
        }
        // If the copy is null, the margin is left unchanged.
        binding.mainContainer.layoutParams.copy()?.let { params ->
            (params as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                resources.getDimension(R.dimen.bottom_nav_height).toInt()
            binding.mainContainer.layoutParams = params
        }
    }

    /**
     * Where an incoming intent came from, as worked out by contextOrigin.
     */
    enum class IntentContext {
        EXTERNAL, WIDGET, HISTORY, NONE
    }

    // Determines where did the intent come from/context:
    // - History
    // - Widget
    // - External
    // - ... (None)
    private fun contextOrigin(intent: Intent): IntentContext {
        // Checks run in order. A history flag wins even with a link. CLEAR_TOP plus a link means
        // WIDGET. A link alone means EXTERNAL. Anything else is NONE, so CLEAR_TOP without a link
        // is NONE.
        return if ((intent.flags and (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            IntentContext.HISTORY
        } else if ((intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP && extractLink(
                intent
            ) != null
        ) {
            IntentContext.WIDGET
        }
        else if (extractLink(intent) != null) {
            IntentContext.EXTERNAL
        }
        else { IntentContext.NONE }
    }

    /**
     * Called on both entry to and exit from system PiP. The embed player moves first, then the
     * padding, the PiP container and the player window are updated.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        // Transfer the embed player and media player window to system PiP or back
        if (isInPictureInPictureMode) {
            // Entering system PiP
            enteredSystemPipBeforeResume = true
            embedVideoDisplayManager.enterSystemPip()
        } else {
            embedVideoDisplayManager.exitSystemPip()

            // STARTED or later counts as resumed here. If the activity is not started on exit, the
            // current embed state is handled at once instead of waiting for resume.
            val isResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            embedLiveVideoViewModel.exitSystemPip(activityPaused = !isResumed)

            if (!isResumed) {
                handleEmbedPlayerState(embedLiveVideoViewModel.state.value)
            }
        }

        // Runs on both entry and exit, so the bottom padding is removed either way.
        removeBottomPadding()

        // The large-layout flag comes from resources, so it follows the current configuration.
        val isLargeLayout = resources.getBoolean(R.bool.isLargeLayout)
        pipManager.onPictureInPictureModeChanged(
            hostActivity = this,
            pipContainer = binding.pipContainer,
            isLargeLayout = isLargeLayout,
            isInPictureInPictureMode = isInPictureInPictureMode,
            newConfig = newConfig
        )

        // The player window is resized only when leaving PiP, because the argument is true only
        // then.
        ssEmbedView.resizePlayerWindow(!isInPictureInPictureMode)
    }

    /**
     * Actions are added in the order previous, play/pause, next. Previous and next use request
     * code 0 and fixed action strings. Play/pause carries control_type as an extra under the
     * caller's requestCode. PendingIntents that differ only in extras are matched as the same one,
     * so each control type needs its own requestCode.
     */
    internal fun updatePictureInPictureActions(iconId: Int, title: String, controlType: Int, requestCode: Int, showPrevNext: Boolean) {
        val items = mutableListOf<RemoteAction>()

        // Previous video (if applicable)
        if (showPrevNext) {
            val prevIntent = PendingIntent.getBroadcast(this, 0, Intent("previous_video_action"),
                PendingIntent.FLAG_IMMUTABLE)
            val prevIcon = Icon.createWithResource(this, R.drawable.video_previous)
            items.add(RemoteAction(prevIcon, getString(R.string.prev), getString(R.string.prev_description), prevIntent))
        }

        // Play/Pause
        val controlIntent = PendingIntent.getBroadcast(this, requestCode, Intent("media_control")
            .putExtra("control_type", controlType), PendingIntent.FLAG_IMMUTABLE)
        val pauseIcon = Icon.createWithResource(this, iconId)
        items.add(RemoteAction(pauseIcon, title, title, controlIntent))

        // Next video (if applicable)
        if (showPrevNext) {
            val nextIntent = PendingIntent.getBroadcast(this, 0, Intent("next_video_action"),
                PendingIntent.FLAG_IMMUTABLE)
            val nextIcon = Icon.createWithResource(this, R.drawable.video_next)
            items.add(RemoteAction(nextIcon, getString(R.string.next), getString(R.string.next_description), nextIntent))
        }

        // Below API 26 the builder is null, so the list is built but never applied.
        mPictureInPictureParamsBuilder?.run {
            setActions(items)
            setPictureInPictureParams(build())
        }
    }

    /**
     * Reports the platform's current PiP mode directly, with no local flag.
     */
    private fun isInSystemPip() : Boolean {
        return isInPictureInPictureMode
    }

    /**
     * Updates PiP icon and title when player is paused
     */
    fun onEventMainThread(event: VideoPipView.PauseEvent) {
        // On pause, the PiP control becomes a play button with control type 1 and request code 1,
        // with previous and next shown only if the event asks for them.
        updatePictureInPictureActions(
            R.drawable.btn_play,
            getString(R.string.play),
            1,
            1,
            event.showPrevNextInSystemPip
        )
    }
}
