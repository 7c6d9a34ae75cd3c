/*
 * MainActivity inflates the main layout and wires up picture-in-picture, cast, window insets and
 * bottom navigation. It then either launches onboarding or selects a navigation item, and finally
 * sets up the docked audio player. That setup builds a MediaBrowserCompat for LiveAudioService and
 * registers LiveData observers. Their handlers turn docked-player states, listen-tab errors and
 * featured-podcast changes into transport commands and ListenTabEvents, reading shared state from
 * audioViewModel (guideId, playerState) and listenTabViewModel (uiState). A search-response
 * handler turns a list of video IDs into an ordered playlist event, or falls back to a
 * single-video event on the event bus.
 */
package com.cylara.activities

import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.branch.BranchComponent
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.listentab.ui.models.ListenTabError
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.listentab.ui.models.Podcast
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.databinding.BentoMainBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.OnboardingFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.Video
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.LiveAudioService
import com.cylara.utils.PopupUtils
import com.cylara.utils.applyNavigationBarInsetPadding
import com.cylara.views.PipManager
import com.cylara.views.PlaylistOverlayManager

open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    /* ---------- View & Navigation ---------- */
    private lateinit var binding: BentoMainBinding

    /* ---------- Services & Utilities ---------- */
    private val pipManager = PipManager()
    /**
     * Assigned only in setupDockedAudioPlayer, so reading it before setContentView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat
    /**
     * setContentView selects the current navigation item only when this is false and no link is
     * extracted from the intent.
     */
    private var externalLinkHandled = false

    /* ---------- Lambdas ---------- */
    private val applyBottomPadding: () -> Unit = {
        if (binding.dockedAudioPlayerContainer.visibility == View.VISIBLE) {
            // Both padding lambdas act only while the docked player container is visible. They are
            // handed to pipManager, which decides when to call them, and a missing navigation view
            // is skipped.
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation)
            bottomNav?.let { resetPadding(it, applyBottomInset = true) }
        }
    }

    /**
     * Also called once by the onboarding insets listener in setContentView.
     */
    private val removeBottomPadding: () -> Unit = {
        if (binding.dockedAudioPlayerContainer.visibility == View.VISIBLE) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation)
            bottomNav?.let { resetPadding(it, applyBottomInset = false) }
        }
    }

    /**
     * Passed to the MediaBrowserCompat constructor, so it must be initialized before
     * setupDockedAudioPlayer runs.
     */
    private lateinit var connectionCallbacks: MediaBrowserCompat.ConnectionCallback

    /**
     * setContentView compares contextOrigin(intent) against HISTORY to decide whether to select
     * the default tab.
     */
    enum class IntentContext { EXTERNAL, WIDGET, HISTORY, NONE }

    /* -------------------------------
     * UI Setup & Lifecycle
     * ------------------------------- */
    override fun setContentView() {
        // Must be assigned before pipManager can call the padding lambdas, since both read
        // binding.dockedAudioPlayerContainer.
        binding = BentoMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The action bar height is converted from a float dimension to whole pixels by truncation.
        pipManager.initializeViews(binding.pipContainer, resources.getDimension(R.dimen.actionBarHeight).toInt())
        pipManager.setBottomPaddingCallbacks(applyBottomPadding, removeBottomPadding)
        initializeCast()
        applyNavigationBarInsetPadding(binding.mainView)

        // Remove the inset listener after the first pass
        ViewCompat.setOnApplyWindowInsetsListener(binding.navigation) { v, insets ->
            ViewCompat.setOnApplyWindowInsetsListener(v, null) // one-time listener
            // The listener replaces the navigation view's own inset handling for the first pass
            // only, and passes the insets on unchanged. Because it clears itself, later passes use
            // the default behaviour.
            insets
        }

        binding.navigation.setOnItemSelectedListener {
            // Returning true accepts the selection so the tapped item is shown as selected.
            selectFragmentOnNavClick(it); true
        }

        when {
            // Branch order matters: onboarding wins over everything. Otherwise a HISTORY origin,
            // or an intent with no link, selects the current tab; any other intent selects nothing
            // here.
            shouldLaunchOnboarding() -> {
                ViewCompat.setOnApplyWindowInsetsListener(binding.mainView) { v, insets ->
                    ViewCompat.setOnApplyWindowInsetsListener(v, null)
                    // Has an effect only if the docked player container is visible at that moment.
                    removeBottomPadding()
                    insets
                }
                launchFragment(OnboardingFragment())
            }
            contextOrigin(intent) == IntentContext.HISTORY ||
                    (extractLink(intent) == null && !externalLinkHandled) ->
                selectNavItem(binding.navigation.selectedItemId)
        }

        // Runs on every path, after navigation has been configured.
        setupDockedAudioPlayer()
    }

    private fun onDockedPlayerStateChanged(activity: MainActivity, state: DockedAudioPlayerState?) {
        // While a cast session is connected, only CLOSED is handled locally; every other state is
        // ignored.
        if (AppModule.castManager.isConnected && state != DockedAudioPlayerState.CLOSED) return

        // Without a media controller the whole state change is dropped, CLOSED included.
        val mediaController = MediaControllerCompat.getMediaController(activity) ?: return


        when (state) {
            DockedAudioPlayerState.CLOSED -> {
                val uiState = activity.listenTabViewModel.uiState.value
                val activeStream = uiState?.activeStream
                // An empty station name is reported when there is no active stream.
                activity.eventTracker.trackAudioPlayerEvents(
                    AnalyticsAction.AUDIO_PLAYER_CLOSE,
                    activeStream?.station ?: "",
                    activeStream?.type
                )
                // Clearing guideId means later PLAYING or BUFFERING states cannot attach or reload
                // a stream.
                activity.audioViewModel.guideId = null
                mediaController.transportControls?.stop()
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.StopStream)
            }

            DockedAudioPlayerState.PAUSED -> {
                // PAUSED sends stop, not pause, to the transport controls.
                mediaController.transportControls?.stop()
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
            }
            DockedAudioPlayerState.ERROR -> {
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
                activity.showErrorAlert()
            }

            DockedAudioPlayerState.PLAYING -> {
                val guideId = activity.audioViewModel.guideId
                val mainState = activity.listenTabViewModel.uiState.value
                val streamState = mainState?.activeStream?.state


                // Only call AttachStream if the active stream is not a podcast
                if (streamState == StreamState.NOT_PLAYING && guideId != null
                    && mainState?.activeStream?.isPodcast != true) {
                    // isPodcast being null counts as not a podcast. For example, a NOT_PLAYING
                    // live stream with guideId set is reattached, with true passed as the second
                    // argument.
                    activity.listenTabViewModel.onEventReceived(
                        ListenTabEvents.AttachStream(guideId,true)
                    )
                    return
                }
            }

            DockedAudioPlayerState.BUFFERING -> {
                // A null playback state matches neither constant, so nothing is reloaded.
                val playbackState = mediaController.playbackState?.state
                
                // The stream is reloaded only when the service reports STOPPED or ERROR while the
                // UI shows buffering, and only if a guideId is known.
                if (playbackState == PlaybackStateCompat.STATE_STOPPED ||
                    playbackState == PlaybackStateCompat.STATE_ERROR) {
                    val guideId = activity.audioViewModel.guideId
                    if (guideId != null) {
                        activity.listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(guideId))
                    }
                }
            }

            else -> {}
        }
    }

    private fun handleListenTabError(activity: MainActivity, e: ListenTabError?) {
        // A null error means it was cleared; only non-null errors are logged.
        if (e != null) {
            NBCLog.e("DOCKED_AUDIO_PLAYER", "handleListenTabError(error: ${e.javaClass.simpleName})")
        }

        when (e) {
            is ListenTabError.NonCastableStreamError -> {
                // Only this case clears the error, in the popup's dismissal callback, and the
                // popup title is empty.
                PopupUtils.showMessage(
                    activity,
                    "",
                    activity.getString(R.string.noncastable_stream_error_message)
                ) { activity.listenTabViewModel.clearError() }
            }

            is ListenTabError.LoadStreamError, is ListenTabError.FetchStreamsError ->
                activity.showErrorAlert()

            else -> {}
        }
    }

    private fun onFeaturedPodcastChanged(activity: MainActivity, podcast: Podcast?) {
        // A null podcast is ignored. Otherwise it is shown when there is no active stream, or when
        // the player is CLOSED or STOPPED; in both cases the player state is then set to STOPPED.
        podcast?.let {
            NBCLog.d("PodcastExperiment", "Featured Podcast: $it")

            val currentActiveStream = activity.listenTabViewModel.uiState.value?.activeStream
            if (currentActiveStream == null) {
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.ShowFeaturedPodcast(it))
                activity.audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
            } else {
                when (activity.audioViewModel.playerState.value) {
                    DockedAudioPlayerState.CLOSED,
                    DockedAudioPlayerState.STOPPED,
                    -> {
                        activity.listenTabViewModel.onEventReceived(ListenTabEvents.ShowFeaturedPodcast(it))
                        activity.audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
                    }
                    else -> { /* do nothing */ }
                }
            }
        }
    }

    private fun onShortsSearchResponse(s: String, activity: MainActivity, payload: ViewShortPayload, response: SearchResponse) {
        // The count logs as 0 when items is null.
        NBCLog.i(s, "$$$ Received response with ${response.items?.size ?: 0} items")

        // Order follows packageVideoIds. For example, IDs [b, a, x] with returned videos a and b
        // give [b, a]: x is dropped, and a repeated ID repeats its video.
        response.items?.filterNotNull()?.let { items ->
            val videos = items.filterIsInstance<Video>()
            // Preserve the original order from packageVideoIds
            val orderedVideos = payload.packageVideoIds.mapNotNull { videoId ->
                videos.find { it.id == videoId }
            }

            if (orderedVideos.isNotEmpty()) {
                // An activeVideoId missing from the list gives -1, which is clamped to position 0.
                val activePosition = orderedVideos.indexOfFirst { it.id == payload.activeVideoId }
                    .coerceAtLeast(0)

                NBCLog.i(s, "$$$ Posting RouteVerticalVideoPlaylistEvent with ${orderedVideos.size} videos, active position $activePosition")
                activity.eventBus.post(
                    MainActivity.RouteVerticalVideoPlaylistEvent(orderedVideos, activePosition)
                )
            } else {
                // Also reached when items is non-null but contains no matching Video.
                NBCLog.e(s, "$$$ No videos found for the provided IDs")
                activity.eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
            }
        } ?: run {
            // Reached when items is null.
            NBCLog.e(s, "$$$ Failed to fetch videos, falling back to single video")
            activity.eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
        }
    }

    /* -------------------------------
     * Docked Audio Player Management
     * ------------------------------- */
    private fun setupDockedAudioPlayer() {
        // The fourth argument, the root hints bundle, is null.
        mediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(this, LiveAudioService::class.java),
            connectionCallbacks,
            null
        )

        /* ---------- Player state → media controller and stream events ---------- */
        audioViewModel.playerState.observe(this) { onDockedPlayerStateChanged(this, it) }

        /* ---------- ViewModel error → UI popup or showErrorAlert ---------- */
        listenTabViewModel.error.observe(this) { handleListenTabError(this, it) }

        (logAndGetFeatureValue(ConfigManager, Features.featuredPocast) as Boolean).let { isPodcastActive ->
            if (isPodcastActive) {
                // Removing existing observers first leaves a single featured-podcast observer for
                // this owner if setup runs again.
                podcastViewModel?.featuredPodcast?.removeObservers(this)
                podcastViewModel?.featuredPodcast?.observe(this) { onFeaturedPodcastChanged(this, it) }
            }
        }

        // These observers, together with the earlier ones, all use this activity as lifecycle
        // owner, so they stop when it is destroyed.
        listenTabViewModel.uiState.observe(this) { onListenTabStateChanged(this, it) }

        listenTabViewModel.currentStream.observe(this) { onCurrentStreamChanged(this, it) }

        listenTabViewModel.startNetworkMonitor()

        /* ---------- Attach docked-audio-player UI (exactly once) ---------- */
        if (binding.dockedAudioPlayerContainer
                .findViewById<ComposeView>(R.id.docked_audio_player) == null
        ) {

            // The id lookup above prevents a second ComposeView being added if setup runs again on
            // the same binding.
            val dockView = ComposeView(this).apply {
                id = R.id.docked_audio_player
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }

                setContent {
                    NewsTheme {
                        DockedAudioPlayerContent(activity = this@MainActivity)
                    }
                }
            }
            // The dock is added to dockedAudioPlayerContainer, whose visibility the padding
            // lambdas check.
            binding.dockedAudioPlayerContainer.addView(dockView)
        }
    }

    /**
     * Posted by onShortsSearchResponse with the ordered videos and the index of the active one.
     */
    class RouteVerticalVideoPlaylistEvent(val playlists: List<Video>, val position: Int)
}
