/*
 * Keeps one floating player view in step with a playlist shown in a modal list, moving the player
 * between modal (pinned over the current list item), picture-in-picture (PIP) and fullscreen
 * modes. loadPlaylistModal fills currentVideos and the modal list. loadVideo then either plays
 * locally or, while a cast session is connected, hands the whole list to the cast manager. Scroll
 * callbacks, orientation changes, bottom navigation events from the event bus and system PIP
 * intents each reposition the player or switch its mode. These paths share currentPosition,
 * currentVideos, the player's mode and the companion isFullScreen flag, and onDestroy must run to
 * undo the registrations made in init.
 */
package com.cylara.views

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaStatus
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.VideoInitiate
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.Video
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.doOnGlobalLayout
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * videosModal is the list the player pins itself to, bottomNav is the anchor for the PIP position,
 * and playerContainer hosts the player; its top margin switches between the action bar offset and
 * zero for fullscreen.
 */
@Suppress("PrivatePropertyName")
class PlaylistControl(
        var videosModal: VideosModalFullscreen,
        private val bottomNav: NBCBottomNavigationView,
        private val playerContainer: ViewGroup
) : CastManager.Listener {

    /**
     * Posted by showVideosModal only when the modal goes from hidden to visible, carrying the
     * current header.
     */
    class PlaylistShownEvent(val header: String?)
    /**
     * Posted by hidePlaylistModal only when the modal was actually visible.
     */
    class PlaylistHiddenEvent
    class PlaySingleVideoEvent(val videoId: String)

    private val eventBus = AppModule.eventBus
    private val castManager: CastManager = AppModule.castManager
    private val eventTracker = AppModule.eventTracker
    private val newsApiManager = AppModule.apiManager

    /**
     * Set only by loadPlaylistModal, so a header from a loaded associated playlist is not stored
     * here.
     */
    private var header: String? = null

    /**
     * loadVideoPlayer replaces this instance when it has no parent, so callers must read the
     * property each time rather than keep the reference.
     */
    internal var videoPlayer: PipPlayerView = PipPlayerView(playerContainer.context)

    private var loadSubscription: Subscription? = null

    /**
     * Built alongside the modal items, so index i here is list position i, and that index is also
     * passed to NBCVideoInfo.
     */
    private var currentVideos: List<NBCVideoInfo> = emptyList()
    /**
     * Index into currentVideos; loadVideoPlayer reads currentVideos[currentPosition], so it must
     * stay within the list.
     */
    internal var currentPosition: Int = 0

    /**
     * Chooses the tablet ad site section and stops orientation changes from toggling fullscreen.
     */
    private val isLargeLayout = videoPlayer.resources.getBoolean(R.bool.isLargeLayout)

    private val systemPipActions = MainActivity.SystemPipActions

    // PIP
    private var returnState: PipPlayerView.Mode = PipPlayerView.Mode.NONE

    init {
        // Needed for onEventMainThread to receive bottom navigation events; undone in onDestroy.
        eventBus.register(this)

        videosModal.addScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Callbacks are ignored while the modal reports isScrolling, so the player is not
                // moved during that scroll.
                if (videosModal.isScrolling) return

                // If the layout manager is not a LinearLayoutManager, this falls back to
                // currentPosition, which treats the current item as visible.
                val firstPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: currentPosition
                // While the current item is the first visible one, the player follows it: it
                // returns from PIP to modal, and in modal mode it is pinned to the item's
                // coordinates unless an animation is running. Once the item scrolls away, the
                // player drops into PIP.
                if (currentPosition == firstPosition) {
                    val vh = recyclerView.findViewHolderForAdapterPosition(currentPosition)
                    vh?.itemView?.let { view ->
                        if (videoPlayer.state.mode == PipPlayerView.Mode.PIP) {
                            videoPlayer.enterModalMode(view)
                        }
                        if (!videoPlayer.isAnimating && videoPlayer.state.mode == PipPlayerView.Mode.MODAL) {
                            videoPlayer.y = view.y
                            // The item's x is relative to the RecyclerView, so the list's own x is
                            // added to place the player over it.
                            videoPlayer.x = recyclerView.x + view.x
                        }
                    }
                } else if (videoPlayer.state.mode != PipPlayerView.Mode.PIP) {
                    videoPlayer.enterPipMode(ScrollPipMode(this@PlaylistControl))
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        castManager.addListener(this)

        playerContainer.applyStatusBarInsetMargin()
    }

    /**
     * Any pending associated-playlist load is cancelled first so that its late result cannot
     * overwrite this new list.
     */
    fun loadPlaylistModal(header: String?, videos: List<Video>, position: Int) {
        loadSubscription?.unsubscribe()
        this.header = header
        populateCurrentVideos(videos, header)
        // A single video triggers a fetch of its associated playlist; otherwise the video at
        // position is played straight away.
        if (videos.size == 1) {
            loadVideoAndAssociatedVideos(position, videos[0])
        } else {
            loadVideo(position)
        }
    }

    private fun populateCurrentVideos(videos: List<Video>, header: String?) {
        currentVideos = videos.mapIndexed { index, video ->
            val videoConfig = Config.shared.videoPreroll
            // The site section is chosen per layout and stored in every NBCVideoInfo for ad
            // requests.
            val videoSiteSection: String? = if (isLargeLayout) videoConfig?.siteSectionTablet else videoConfig?.siteSectionPhone
            NBCVideoInfo(video, videoSiteSection, index)
        }
        videosModal.setItems(videos, { position, view ->
            // no player yet or playing another video or playing a new instance of the same video
            if (position != currentPosition || videoPlayer.state.mode == PipPlayerView.Mode.PIP || !videoPlayer.isRunning) {
                loadVideo(position)
                videoPlayer.enterModalMode(view)
                // The tracked position is 1-based, so tapping the first item sends "1".
                eventTracker.trackClickModalEvent("modal", (position + 1).toString())
            }
        })
    }

    private fun loadVideoAndAssociatedVideos(position: Int, video: Video) {
        // Local playback is skipped while casting; the cast launch waits for the playlist so the
        // remote receives the full list.
        if (!castManager.isConnected) {
            loadVideo(position)
        }
        loadSubscription = newsApiManager.loadAssociatedPlaylist(video.associatedPlaylist)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : ReportErrorObserver<PlaylistResponse>("MainActivity:loadPlaylist", { playlist ->
                    playlist.videos?.let { playlistVideos ->
                        val videos = playlistVideos.filterNotNull().filter { it.id != video.id }.toMutableList()
                        videos.add(0, video)
                        populateCurrentVideos(videos, playlist.header)
                        if (castManager.isConnected) {
                            launchCurrentVideosOnCast()
                        }
                    }
                }) {
            // On failure, casting still starts with whatever currentVideos holds, which is only
            // the seed video.
            override fun onError(t: Throwable) {
                super.onError(t)
                if (castManager.isConnected) {
                    launchCurrentVideosOnCast()
                }
                t.printStackTrace()
            }
        })
    }

    // lifecycle
    fun adjustToOrientation(configuration: Configuration) {
        videosModal.adjustToOrientation(configuration)

        when {
            // In PIP the work is deferred to a global layout listener, so it runs after the new
            // orientation has been laid out.
            videoPlayer.state.mode == PipPlayerView.Mode.PIP -> videoPlayer.doOnGlobalLayout(AdjustToOrientationGlobalLayout(this), true)
            // On phones, orientation alone decides the mode: landscape goes fullscreen and
            // portrait returns to modal.
            !isLargeLayout -> {
                if (configuration.orientation == ORIENTATION_LANDSCAPE) {
                    enterFullscreen()
                } else {
                    exitFullscreen(PipPlayerView.Mode.MODAL)
                }
            }

            else -> videoPlayer.doOnGlobalLayout({
                // After layout on large screens, the player is re-pinned to its item without
                // animation, or re-centred when fullscreen.
                if (videoPlayer.state.mode == PipPlayerView.Mode.MODAL) { // modal
                    val curVideoView = videosModal.getVideoItemView(currentPosition)
                    if (curVideoView != null) {
                        videoPlayer.enterModalMode(curVideoView, animate = false, forced = true)
                    }
                } else if (videoPlayer.state.mode == PipPlayerView.Mode.FULLSCREEN) {// fullscreen
                    // Centres the player vertically; a container 1000 px high with a 600 px player
                    // gives an offset of 200.
                    videoPlayer.enterFullScreenMode((playerContainer.height - videoPlayer.height) / 2f)
                }
            })
        }

    }

    /**
     * These lifecycle calls forward to whichever player instance is current at the time.
     */
    fun onStart() = videoPlayer.onStart()

    fun onStop() = videoPlayer.onStop()

    fun onResume(secondary: Boolean) = videoPlayer.onResume(secondary)

    fun onPause(secondary: Boolean) = videoPlayer.onPause(secondary)

    /**
     * Reverses the registrations from init and stops any pending playlist load.
     */
    fun onDestroy() {
        videoPlayer.onDestroy()
        loadSubscription?.unsubscribe()
        eventBus.unregister(this)
        castManager.removeListener(this)
    }

    fun enterFullscreen() {
        // Does nothing unless the player is running outside PIP, and isFullScreen stays unchanged
        // in that case.
        if (videoPlayer.isRunning && videoPlayer.state.mode != PipPlayerView.Mode.PIP) {

            (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            videosModal.removeInset()
            playerContainer.setBackgroundColor(ContextCompat.getColor(playerContainer.context, R.color.player_container_full_scr_bg))

            playerContainer.requestLayout()

            // Centring waits for layout so that the heights reflect the zeroed margin.
            playerContainer.doOnGlobalLayout({
                videoPlayer.enterFullScreenMode((playerContainer.height - videoPlayer.height) / 2f)
            })

            isFullScreen = true
        }
    }


    /**
     * Restores the action bar margin plus the status bar inset, then lets
     * ExitFullscreenGlobalLayout apply mode once the new layout is measured.
     */
    internal fun exitFullscreen(mode: PipPlayerView.Mode) {
        isFullScreen = false

        (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = playerContainer.context.resources.getDimension(R.dimen.actionBarHeight).toInt()
        playerContainer.applyStatusBarInsetMargin()
        videosModal.applyInset()

        playerContainer.setBackgroundColor(ContextCompat.getColor(playerContainer.context, R.color.player_container_bg))

        playerContainer.requestLayout()

        playerContainer.doOnGlobalLayout(ExitFullscreenGlobalLayout(this, mode))
    }

    private fun loadVideo(currentPosition: Int, initiate: VideoInitiate = VideoInitiate.MANUAL, smoothScroll: Boolean = false, showModal: Boolean = true) {
        // The parameter shadows the field, so it is written to the field first because
        // loadVideoPlayer and the cast launch both read the field.
        this.currentPosition = currentPosition
        if (castManager.isConnected) {
            launchCurrentVideosOnCast()
        } else {
            loadVideoPlayer(initiate)
        }
        if (showModal) {
            showVideosModal(smoothScroll)
        }
    }

    private fun loadVideoPlayer(initiate: VideoInitiate) {
        val videoInfo = currentVideos[currentPosition]

        // A detached player is replaced by a fresh instance that is anchored to the bottom nav and
        // added to the container.
        if (videoPlayer.parent == null) {
            playerContainer.removeView(videoPlayer)
            videoPlayer = PipPlayerView(playerContainer.context)
            videoPlayer.setPipAnchor(bottomNav)
            videoPlayer.setPlayerContainer(playerContainer)
            playerContainer.addView(videoPlayer)
        }
        videoPlayer.loadVideo(videoInfo, initiate)

        // The listener and click handlers are set on every load so that they bind to the current
        // player instance.
        videoPlayer.setListener(object : VideoPlayerView.Listener {
            override fun onVideoCompleted() {
                videoPlayer.onVideoComplete()
                // Completion advances the playlist automatically.
                nextVideo()
            }
        })

        videoPlayer.setPipToggleClick(PipToggleClick(this))

        videoPlayer.setFullScreenClick(View.OnClickListener {
            if (isFullScreen)
                exitFullscreen(PipPlayerView.Mode.MODAL) else enterFullscreen()
        })
    }

    fun nextVideo() {
        // Wraps around: with 3 videos, position 2 moves to 0.
        val nextPosition = if (currentPosition < currentVideos.size - 1) currentPosition + 1 else 0
        loadVideo(nextPosition, VideoInitiate.CONTINUOUS, showModal = shouldShowModal())
    }

    private fun prevVideo() {
        // Does not wrap; at position 0 nothing happens.
        if (currentPosition > 0) {
            loadVideo(currentPosition - 1, VideoInitiate.CONTINUOUS, showModal = shouldShowModal())
        }
    }

    /**
     * The modal is re-shown on continuous play only while it is visible and the player is not in
     * PIP.
     */
    private fun shouldShowModal() = videosModal.visibility == VISIBLE && videoPlayer.state.mode != PipPlayerView.Mode.PIP

    private fun showVideosModal(smoothScroll: Boolean = false) {
        // Only a first show fades the player in and posts the event; phones in landscape go
        // straight to fullscreen.
        if (!isVideoModalShown()) {
            videosModal.show()
            videoPlayer.alpha = 0f
            videoPlayer.animate().alpha(1f)
            eventBus.post(PlaylistShownEvent(header))
            if (!isLargeLayout) {
                val orientation = videoPlayer.resources.configuration.orientation
                if (orientation == ORIENTATION_LANDSCAPE) {
                    enterFullscreen()
                }
            }
        }
        // Posted so that the modal has laid out before the player is synced to currentPosition.
        videosModal.post({ videosModal.syncPlayer(currentPosition, videoPlayer, smoothScroll) })
    }

    fun isPipMode(): Boolean = videoPlayer.state.mode == PipPlayerView.Mode.PIP

    private fun isVideoModalShown(): Boolean = videosModal.visibility == VISIBLE

    /**
     * Returns whether the modal was visible, which lets back handling report whether it consumed
     * the press.
     */
    fun hidePlaylistModal(closePlayer: Boolean): Boolean {
        if (isVideoModalShown()) {
            videosModal.hide()
            if (closePlayer) {
                videoPlayer.close()
            }
            eventBus.post(PlaylistHiddenEvent())
            return true
        }
        return false
    }

    fun doOnBackPress(): Boolean {
        // On large layouts back first leaves fullscreen; otherwise it hides the modal, closing the
        // player unless it is in PIP.
        return if (isFullScreen && isLargeLayout) {
            exitFullscreen(PipPlayerView.Mode.MODAL)
            true
        } else {
            hidePlaylistModal(!isPipMode())
        }
    }

    fun onEventMainThread(event: NBCBottomNavigationView.OnHiddenChangeEvent) {
        // reposition the PIP player when the bottom tab hides or shows
        if (videoPlayer.state.mode == PipPlayerView.Mode.PIP) {
            val pipOffsetPx = videoPlayer.resources.getDimension(R.dimen.pip_offset)
            val playerContainerTopMargin = (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat()
            // Player coordinates are relative to the container, so its top margin is subtracted.
            // With targetY 1800, margin 150, scaled height 300 and offset 20, y is 1330.
            videoPlayer.movePip(y = bottomNav.targetY - playerContainerTopMargin - videoPlayer.scaledHeight - pipOffsetPx)
        }
    }

    @Suppress("DEPRECATION")
    fun launchCurrentVideosOnCast() {
        // calculate offset time
        val timeOffsetPosition = if (videoPlayer.isRunning) videoPlayer.playbackTimeMillis else 0L
        // launch the current videos starting from the playing one with the current time offset
        castManager.launchVideoOnRemote(currentVideos, null, null, currentPosition, timeOffsetPosition)
        // The local player is closed once the list is handed to the cast device.
        videoPlayer.close()
    }

    /**
     * Only playback that is already running moves to the cast device on connect.
     */
    override fun onConnected() {
        if (videoPlayer.isRunning) {
            launchCurrentVideosOnCast()
        }
    }

    override fun onDisconnected() {}

    override fun onMediaStatusChange(status: MediaStatus) {
        // no op here
    }

    override fun onMetadataChange(videoId: String?, title: String?, subtitle: String?) {
        // no op here
    }

    fun processPipIntent(intent: Intent) {
        when (intent.action) {
            "previous_video_action" -> prevVideo()
            "media_control" -> {
                // Extra value 1 plays and 2 pauses; a missing extra reads as 0, and it and any
                // other value are ignored.
                val controlType = intent.getIntExtra("control_type", 0)
                when (controlType) {
                    1 -> systemPipPlay()
                    2 -> systemPipPause()
                }
            }
            "next_video_action" -> nextVideo()
        }
    }

    fun setUpPIP() {
        // The mode is saved before it is altered, because the MODAL branch overwrites the player's
        // mode with FULLSCREEN.
        returnState = videoPlayer.state.mode
        when (returnState) {
            PipPlayerView.Mode.PIP -> videoPlayer.scaleUp()
            PipPlayerView.Mode.MODAL -> {
                // force player into fullscreen state for PIP
                videoPlayer.state.mode = PipPlayerView.Mode.FULLSCREEN
                // make sure we remove wacky layout from PIP if player is maximized
                if (isLargeLayout) {
                    videoPlayer.scaleUp()
                }
            }
            PipPlayerView.Mode.FULLSCREEN -> {
                // do nothing, we already fullscreen
            }
            else -> {
            }
        }

        (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        // Zeroing the margin and hiding the list leave only the player in the system PIP window.
        videosModal.visibility = GONE
    }

    fun returnFromPIP(actionButtonsHeight: Int, statusBarHeight: Int, configuration: Configuration?) {
        // revert anything from pip mode
        when (returnState) {
            PipPlayerView.Mode.PIP -> {
                // Margin is action bar plus status bar height, e.g. 56 + 24 = 80, and the same
                // value is given to scaleDown.
                val playerContainerTopMargin = actionButtonsHeight + statusBarHeight
                videoPlayer.scaleDown(playerContainerTopMargin)
                (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = playerContainerTopMargin
            }
            PipPlayerView.Mode.MODAL -> {
                // Undoes the FULLSCREEN mode forced in setUpPIP; re-pinning to the list item waits
                // for layout through ReturnFromPipGlobalLayout.
                videoPlayer.state.mode = PipPlayerView.Mode.MODAL
                isFullScreen = false
                playerContainer.setBackgroundColor(ContextCompat.getColor(playerContainer.context, R.color.player_container_bg))
                playerContainer.doOnGlobalLayout(ReturnFromPipGlobalLayout(this))
                (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = actionButtonsHeight + statusBarHeight
            }

            PipPlayerView.Mode.FULLSCREEN -> {
                playerContainer.doOnGlobalLayout({
                    exitFullscreen(PipPlayerView.Mode.MODAL)
                    (playerContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = actionButtonsHeight + statusBarHeight
                })
                // The inset is reapplied after a 500 ms delay, and the sync is posted so the list
                // can lay out first.
                videosModal.postDelayed({ videosModal.applyInset() }, 500L)
                videosModal.post({ videosModal.syncPlayer(currentPosition, videoPlayer, false) })
                // Orientation may have changed while in PIP, so the normal orientation handling is
                // re-run when a configuration is given.
                if (configuration != null) {
                    adjustToOrientation(configuration)
                }
            }
            else -> {
            }
        }
    }

    private fun systemPipPlay() {
        videoPlayer.systemPipPlayVideoAd()
    }

    private fun systemPipPause() {
        videoPlayer.systemPipPauseVideoAd()
    }

    fun getVideoPlayIsRunning(): Boolean = videoPlayer.isRunning

    fun closeVideoPlayer() = videoPlayer.close()

    companion object {
        // Kept in the companion object, so all PlaylistControl instances share it and it can be
        // read without an instance; it is changed by enterFullscreen, exitFullscreen and
        // returnFromPIP.
        var isFullScreen = false
    }
}
