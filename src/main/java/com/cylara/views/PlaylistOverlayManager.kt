/*
 * Plays a list of videos in a playlist overlay, with the player pinned over the row of the video
 * that is playing. The player shrinks to a small picture-in-picture window when that row scrolls
 * out of view, and fills the screen when asked to or when the screen rotates. loadPlaylistOverlay
 * is the entry point: it builds short-form entries, gives the rows to the overlay, and starts
 * playback on the local player view or on a connected cast device. currentPosition and
 * currentVideos are shared by playback, next and previous navigation, player placement and
 * casting. Scroll callbacks, configuration changes and the return from system picture-in-picture
 * move the player between its modes.
 */
package com.cylara.views

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.postDelayed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.VideoExperience
import com.cylara.analytics.VideoInitiate
import com.cylara.injection.AppModule
import com.cylara.model.api.ApiManager
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Video
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.toShortForm
import com.cylara.utils.UserConfigs
import com.cylara.utils.doOnGlobalLayout
import com.cylara.utils.isSystemPip
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.Subscription

class PlaylistOverlayManager(
    private val playlistOverlay: PlaylistVideoOverlay,
    bottomAnchor: NBCBottomNavigationView,
    pipContainer: ViewGroup
) :
    VideoOverlayManager<NBCExoPlayerPipView>(playlistOverlay, bottomAnchor, pipContainer), KoinComponent {

    class PlaySingleVideoEvent(val videoId: String)

    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker

    private val newsApiManager: ApiManager = AppModule.apiManager

    private val resources: Resources by inject()
    private val modelStore: ModelStore by inject()

    override var pipContent: NBCExoPlayerPipView? = null
    /**
     * Index into currentVideos of the playing item; it is also the list row the player is pinned
     * over.
     */
    private var currentPosition: Int = 0
    /**
     * Empty until populateCurrentVideos runs; loadVideoPlayer indexes it with currentPosition, so
     * the two are set together there.
     */
    private var currentVideos: List<VideoInfo.ShortForm> = listOf()

    /**
     * The pending associated-playlist request; it is cancelled on each new load and on destroy, so
     * a late result cannot repopulate the list.
     */
    private var loadSubscription: Subscription? = null

    /**
     * The row view for the playing item, where the player returns in overlay mode; it can be null
     * if that row is not laid out.
     */
    override val pipReturnAnchor: View?
        get() = playlistOverlay.getVideoItemView(currentPosition)

    /**
     * Only large layouts get a toggle button; on phones this is null and fullscreen follows
     * orientation in onConfigurationChanged.
     */
    private val fullscreenClickListener: View.OnClickListener? = if (resources.getBoolean(R.bool.isLargeLayout)) {
        View.OnClickListener {
            if (isFullScreen) {
                exitFullscreen(PipView.Mode.OVERLAY)
            } else {
                enterFullscreen()
            }
        }
    } else null

    /**
     * Registers with the event bus and the cast manager as soon as the manager is built.
     */
    init {
        eventBus.register(this)
        castManager.addListener(this)
        // Ignores scrolling the overlay itself reports. If the first visible row is the playing
        // one, the player stays pinned to it; otherwise the player shrinks to the small window.
        // Example: row 3 is playing and the user scrolls until row 5 is first visible, so
        // enterPipMode runs.
        playlistOverlay.addScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (playlistOverlay.isScrolling) return
                pipContent?.let { pipContent ->
                    val position = recyclerView.layoutManager.let { lm ->
                        (lm as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: currentPosition
                    }
                    if (currentPosition == position) {
                        val view =
                            (recyclerView.findViewHolderForAdapterPosition(currentPosition))?.itemView ?: return@let
                        if (pipContent.isPip()) pipContent.enterOverlayMode(view)
                        // The player is not moved mid-animation. recyclerView.x is added because
                        // view.x is relative to the list.
                        if (!pipContent.isAnimating() && pipContent.isOverlayMode()) {
                            pipContent.y = view.y
                            pipContent.x = recyclerView.x + view.x
                        }
                    } else if (pipContent.isNotPip() && !pipContent.context.isSystemPip()) {
                        pipContent.enterPipMode(pipModeClickListener = {
                            showPipInOverlayMode()
                        })
                    }
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun getFullscreenClickListener(): View.OnClickListener? = fullscreenClickListener

    override fun closeContent() {
        pipContent?.close()
        pipContent = null
    }

    override fun doOnBackPress(): Boolean {
        // Returns true when the press was handled. On large layouts the first press only leaves
        // fullscreen; on phones one press leaves fullscreen and hides the overlay.
        if (!isFullScreen) return hideOverlay()
        exitFullscreen(PipView.Mode.OVERLAY)
        if (isLargeLayout) return true
        return hideOverlay()
    }

    override fun onRestoreFromSystemPip(actionBarHeight: Int, topInset: Int, config: Configuration) {
        // returnState picks how to rebuild the view after system picture-in-picture. OVERLAY waits
        // for global layout so the anchor row has a real position. FULLSCREEN leaves fullscreen
        // after layout, reapplies the inset after a delay, then runs the normal configuration
        // handling.
        when (returnState) {
            PipView.Mode.PIP -> {
                isFullScreen = false
                pipContent?.scaleDown(topInset + actionBarHeight)
                pipContainer.layoutParams.also {
                    (it as ViewGroup.MarginLayoutParams).topMargin = topInset + actionBarHeight
                }
            }
            PipView.Mode.OVERLAY -> {
                pipContent?.mode = PipView.Mode.OVERLAY
                isFullScreen = false
                pipContainer.setBackgroundColor(ContextCompat.getColor(pipContainer.context, R.color.pip_container_bg))
                pipContainer.doOnGlobalLayout {
                    pipContent?.enterOverlayMode(pipReturnAnchor, false, true)
                    setPipContentToOverlayMode()
                }
                pipContainer.layoutParams.also {
                    (it as ViewGroup.MarginLayoutParams).topMargin = topInset + actionBarHeight
                }
            }
            PipView.Mode.FULLSCREEN -> {
                pipContainer.doOnGlobalLayout {
                    exitFullscreen(PipView.Mode.OVERLAY)
                    pipContainer.layoutParams.also {
                        (it as ViewGroup.MarginLayoutParams).topMargin = topInset + actionBarHeight
                    }

                }
                playlistOverlay.postDelayed(500L) {
                    playlistOverlay.applyInset()
                }
                setPipContentToOverlayMode()
                onConfigurationChanged(config)
            }
            else -> Unit
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        pipContent?.also { pipContent ->
            playlistOverlay.onNewConfiguration(newConfig)
            // The order of cases matters: a minimized player is re-placed first. Phones then
            // follow orientation. Large layouts already fullscreen clear the flag so
            // enterFullscreen runs again with the new size.
            when {
                pipContent.isPip() -> {
                    pipContent.doOnGlobalLayout(true) {
                        pipContent.enterPipMode({ showPipInOverlayMode() }, false, true)
                    }
                    syncPlayerPositionWithVideoListPosition(pipContent, currentPosition)
                }
                !isLargeLayout -> {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        enterFullscreen()
                    } else {
                        exitFullscreen(PipView.Mode.OVERLAY)
                        syncPlayerPositionWithVideoListPosition(pipContent, currentPosition)
                    }
                }
                isFullScreen -> {
                    isFullScreen = false
                    pipContainer.requestLayout()
                    enterFullscreen()
                }
                else -> {
                    pipContent.doOnGlobalLayout {
                        when {
                            pipContent.isOverlayMode() ->
                                pipContent.enterOverlayMode(pipReturnAnchor, false, true)
                            pipContent.isFullscreen() ->
                                pipContent.enterFullScreenMode((pipContainer.height.toFloat() - pipContent.height) / 2f)
                        }
                    }
                }
            }
        }
    }

    override fun showPipInOverlayMode() {
        val pipContent = pipContent ?: return
        // The fade-in, the shown event and the landscape-phone switch to fullscreen happen only
        // when the overlay was hidden; repositioning over the row happens every time.
        if (!isOverlayVisible()) {
            playlistOverlay.show()
            pipContent.apply {
                alpha = 0f
                animate()
                    .alpha(1f)
            }
            eventBus.post(PipOverlayManager.PipOverlayShownEvent(header = header))
            if (!isLargeLayout && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen()
            }
        }
        setPipContentToOverlayMode()
    }

    override fun onSystemPipDismissed(actionBarHeight: Int, topInset: Int, config: Configuration) {
        // The player is closed first, so the restore steps that touch pipContent are skipped and
        // only the container and flag changes run.
        closeContent()
        onRestoreFromSystemPip(actionBarHeight, topInset, config)
    }

    fun loadPlaylistOverlay(header: String?, videos: List<Video>, position: Int) {
        UserConfigs.updateIp()
        // Cancels any earlier associated-playlist load before the list is replaced.
        loadSubscription?.unsubscribe()
        this.header = header
        exitFullscreen(PipView.Mode.OVERLAY)
        populateCurrentVideos(videos, position)
        // A single video also triggers loading an associated playlist.
        if (videos.size == 1) {
            loadVideoAndAssociatedVideos(position, videos[0])
        } else {
            loadVideo(position)
        }
    }

    private fun populateCurrentVideos(list: List<Video>, position: Int) {
        currentPosition = position
        currentVideos = list.mapIndexed { index, video ->
            val siteSection = modelStore.appConfig.videoPreroll?.let {
                if (isLargeLayout) {
                    if (video.isLive()) it.siteSectionTabletLive else it.siteSectionTablet
                } else {
                    if (video.isLive()) it.siteSectionPhoneLive else it.siteSectionPhone
                }
            }
            video.toShortForm(siteSection, index, VideoExperience.HORIZONTAL)
        }
        playlistOverlay.setItems(list) { newPosition, view ->
            if ((newPosition != currentPosition || pipContent == null || pipContent?.isPip() == true)) {
                pipContent?.setRestored(false)
                loadVideo(newPosition)
                pipContent?.enterOverlayMode(view)
                eventTracker.trackClickModalEvent("modal", (newPosition + 1).toString())
            }
        }
    }


    private fun loadVideoAndAssociatedVideos(position: Int, video: Video) {
        // Without casting, playback starts at once and the fetched list later replaces the
        // entries. While casting, the launch waits for the request so the remote queue gets the
        // fetched list; on error the current list is cast.
        if (!castManager.isConnected) loadVideo(position)
        loadSubscription = newsApiManager.loadAssociatedPlaylistAndPrependVideo(
            video,
            onSuccess = { list ->
                populateCurrentVideos(list, position)
                if (castManager.isConnected) launchVideoOnCast()
            },
            onError = {
                if (castManager.isConnected) launchVideoOnCast()
            }
        )
    }


    private fun loadVideo(
        position: Int,
        videoInitiate: VideoInitiate = VideoInitiate.MANUAL,
        showOverlay: Boolean = true
    ) {
        // Sets the position before launching, since both launch paths read currentVideos at
        // currentPosition.
        currentPosition = position
        if (castManager.isConnected) launchVideoOnCast() else loadVideoPlayer(videoInitiate)
        if (showOverlay) showPipInOverlayMode()
    }


    override fun createNewContent(): NBCExoPlayerPipView {
        return NBCExoPlayerPipView(pipContainer.context).apply {
            pipModeBottomAnchor = bottomAnchor
            pipContainer = this@PlaylistOverlayManager.pipContainer
            closeListener = PipView.OnPipCloseListener { pipContent = null }
        }
    }

    private fun loadVideoPlayer(videoInitiate: VideoInitiate) {
        val video = currentVideos[currentPosition]
        // Reuses the existing player or creates one. onVideoEnded chains to nextVideo for
        // autoplay.
        val pipContent = pipContent ?: createNewContent()
        setUpPipContent(pipContent)
        pipContent.apply {
            loadVideo(video, videoInitiate)
            onVideoEnded {
                nextVideo()
            }
        }
    }


    private fun nextVideo() {
        // Wraps from the last index back to 0: with 4 videos, position 3 goes to 0. The overlay is
        // shown again only when it is already visible and the player is not minimized.
        loadVideo(
            when {
                /*end of list continue with first*/
                currentPosition >= currentVideos.size - 1 -> 0
                else -> currentPosition + 1
            },
            videoInitiate = VideoInitiate.CONTINUOUS,
            showOverlay = shouldShowOverlay()
        )
    }

    private fun prevVideo() {
        // No wraparound here: at position 0 nothing happens.
        when {
            currentPosition > 0 -> {
                loadVideo(
                    currentPosition - 1,
                    videoInitiate = VideoInitiate.CONTINUOUS,
                    showOverlay = shouldShowOverlay()
                )
            }
            else -> Unit
        }

    }

    /*End of a video with autoplay should still show overlay except the main player is disappearing*/
    private fun shouldShowOverlay(): Boolean {
        return isOverlayVisible() && pipContent?.isNotPip() == true
    }

    override fun setPipContentToOverlayMode() {
        val pipContent = pipContent ?: return
        syncPlayerPositionWithVideoListPosition(pipContent, currentPosition)
    }

    private fun syncPlayerPositionWithVideoListPosition(pipContent: VideoPipView, position: Int) {
        //Place the player over the list item once it is laid out, otherwise scroll to it
        playlistOverlay.post {
            playlistOverlay.getViewAtPositionWithoutScroll(position)?.let { view ->
                pipContent.post {
                    pipContent.enterOverlayMode(view)
                }
            } ?: kotlin.run {
                playlistOverlay.scrollToPosition(position)
            }
        }
    }

    override fun launchVideoOnCast() {
        // Casting resumes from the local playback time, or from 0 when there is no player; the
        // local player is then closed.
        val time = pipContent?.getCurrentPosition() ?: 0L
        castManager.launchVideoOnRemote(
            mainQueue = currentVideos,
            null,
            null,
            currentIndex = currentPosition,
            newStartTime = time
        )
        pipContent?.close()
    }


    override fun processPipIntent(intent: Intent) {
        // Next and previous actions from the picture-in-picture controls are handled here; any
        // other action goes to the superclass.
        when (intent.action) {
            "next_video_action" -> nextVideo()
            "previous_video_action" -> prevVideo()
            else -> super.processPipIntent(intent)
        }
    }

    override fun onDestroy() {
        // Cancels the pending request before the superclass tears down.
        loadSubscription?.unsubscribe()
        loadSubscription = null
        super.onDestroy()
    }

    override fun adjustBottomPadding(mode: PipView.Mode, orientation: Int) {
        when (mode) {
            PipView.Mode.PIP, PipView.Mode.OVERLAY -> {
                applyBottomPadding?.invoke()
            }
            // Fullscreen keeps the bottom padding only on large layouts; on phones it is removed.
            PipView.Mode.FULLSCREEN -> if (isLargeLayout) {
                applyBottomPadding?.invoke()
            } else {
                removeBottomPadding?.invoke()
            }
            else -> Unit
        }
    }

}
