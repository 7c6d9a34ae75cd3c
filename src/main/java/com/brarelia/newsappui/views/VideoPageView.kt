/*
 * One page of a video pager, inflating a player, artwork, controller, VideoBar and caption text
 * for a single NBCVideoInfo and handing play, pause and cast decisions to a
 * StandardPlaybackTargetManager built from those same views. The pager drives it through its
 * lifecycle: setVisibleHint attaches or drops the cast listener, onResume subscribes to the item's
 * saved state to feed VideoBar.isSaved, onPause unsubscribes, and onDestroy ends playback. Player
 * callbacks hide the artwork once media is prepared, swap in a real captions helper, and on
 * completion report analytics, reset local playback and notify the ad manager and the page's
 * Listener.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.comscore.streaming.StreamSenseEventType
import com.google.android.gms.cast.MediaStatus
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.image.glideAIMSRequest
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.video.NBCExoMediaVideoView
import com.brarelia.newsappcommon.video.NBCExoPlayerErrorListener
import com.brarelia.newsappcommon.video.NBCMediaPlayerErrorListener
import com.brarelia.newsappcommon.video.captions.CaptionsHelper
import com.brarelia.newsappcommon.video.captions.NoOpCaptionsHelper
import com.brarelia.newsappcommon.video.captions.captionsHelperFor
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.utils.ShareUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class VideoPageView(context: Context,
                    val videoInfo: NBCVideoInfo,
                    private val playlistId: String,
                    private val adView: FreewheelAdView,
                    private val listener: VideoPageView.Listener,
                    private val videoPlayerFragment: VideoPlayerFragment) : FrameLayout(context), LifecyclePagerAdapter.Item {
    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val castManager: CastManager = D.I().castManager
    private val modelStore: NBCModelStore = D.I().nbcModelStore

    private val item: NewsItem
    private var videoView: NBCExoMediaVideoView
    private var mainArtView: ImageView
    private var videoController: NBCMediaController
    private var videoBar: VideoBar
    private var captionsView: TextView
    /**
     * True only between onResume and onPause; onDisconnected uses it so that only an active page
     * resumes local playback after casting ends.
     */
    private var resumed: Boolean = false
    /**
     * Starts as a no-op so caption taps work before the media is prepared; onPrepared replaces it.
     */
    private var captionsHelper: CaptionsHelper
    /**
     * Held so onPause can stop the saved-state subscription started in onResume.
     */
    private var savedSubscription: Subscription? = null

    private val playbackTargetManager: PlaybackTargetManager

    init {
        item = videoInfo.videoItem
        inflate(context, R.layout.video_pager_item, this)
        videoView = findViewById(R.id.video_view) as NBCExoMediaVideoView
        mainArtView = findViewById(R.id.main_art) as ImageView
        videoController = findViewById(R.id.video_controller) as NBCMediaController
        videoBar = findViewById(R.id.videoBar) as VideoBar
        captionsView = findViewById(R.id.captionText) as TextView

        captionsHelper = NoOpCaptionsHelper(item, captionsView)

        // The controller listener and the cast callbacks share this one manager, so every play,
        // pause and cast path goes through the same state.
        playbackTargetManager = StandardPlaybackTargetManager(videoInfo, playlistId, videoController, videoView, adView, castManager, videoPlayerFragment)

        // itemId is captured once here, so save and unsave always act on this page's item.
        videoBar.listener = object : VideoBar.Listener {
            override val itemId: String = item.id

            override fun onCaptionChanged() {
                captionsHelper.toggleCaptions()
            }

            override fun onShare() {
                D.I().eventBus.post(ShareUtils.ShareNewsItemEvent(ShareableNewsItem(item)))
            }
        }

        // Draws the initial state with isSaved still false, so the save icon shows until onResume
        // delivers the stored value.
        videoBar.updateVideoBarButtons()
        videoController.setListener(StandardVideoControllerListener(videoInfo, playbackTargetManager))
        videoController.setShowSeek(false)
        videoController.setTitle(videoInfo.videoItem.title)
        videoController.show(0) // show forever

        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                videoController.setIsBuffering(false)
                mainArtView.visibility = View.GONE

                // A new helper is built on each prepare because it needs the MediaPlayer; captions
                // are only prepared when captionUrl is neither null nor empty.
                captionsHelper = captionsHelperFor(item, mp, videoView, captionsView)
                if (item.captionUrl?.isNotEmpty() ?: false) {
                    captionsHelper.prepareCaptions()
                }
            }
        })

        videoView.setOnErrorListener(NBCMediaPlayerErrorListener(item, videoView))
        videoView.addExoPlayerListener(NBCExoPlayerErrorListener(item))
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                mainArtView.visibility = View.VISIBLE
                // Analytics run before resetLocal so the reported screen and position still
                // describe the clip that just ended.
                eventTracker.trackActionClipEnd(videoInfo, playbackTargetManager.currentVideoScreen)
                eventTracker.trackStreamSenseEvent(StreamSenseEventType.END, videoView.getCurrentPosition().toLong());

                playbackTargetManager.resetLocal()

                // Skipped when the ad view has no ad manager.
                val freewheelAdManager = adView.adManager
                if (freewheelAdManager != null) {
                    freewheelAdManager.mainVideoIsComplete()
                }
                listener.onVideoCompleted(this@VideoPageView)
            }
        })

        val aimsImage = item.mainArt
        if (aimsImage != null) {
            glideAIMSRequest(mainArtView, aimsImage.url).into(mainArtView)
        }

        // Tapping the video toggles the controller; returning `true` consumes the touch event.
        videoView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                // Only ACTION_DOWN toggles, so one tap gesture toggles the controller exactly once
                // instead of again on move or up events.
                if (motionEvent.action === MotionEvent.ACTION_DOWN) {
                    toggleControllerVisibility()
                }

                return true
            }

        })
    }

    private fun toggleControllerVisibility() {
        if (videoController.isShowing) {
            videoController.hide()
        } else {
            videoController.show()
        }
    }


    /**
     * Added in connectToCast and removed in disconnectFromCast and onDestroy, so only the visible
     * page reacts to cast events.
     */
    val castListener: CastManager.Listener = object : CastManager.Listener {
        override fun onMetadataChange(videoId: String, playlistId: String, hostId: String) {
        }

        override fun onConnected() {
            NBCLog.d("VideoPageView", "CastManager connect event: ${item.title}")
            videoView.pause()

            // When the receiver is already playing, connecting does not relaunch this item, so the
            // running session is not restarted.
            if (!castManager.isPlaying) {
                playbackTargetManager.onCastLaunch()
            }
        }

        override fun onDisconnected() {
            if (resumed) {
                playVideo()
            }
        }

        override fun onMediaStatusChange(status: MediaStatus) {
            NBCLog.d("VideoPageView", "Media Event: {${status.getPlayerState()} ${status.getIdleReason()}")
            // Mirrors the receiver's state onto the local controller and keeps it shown
            // indefinitely while casting.
            videoController.setIsPlaying(status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
            val buffering = status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING
            videoController.setIsBuffering(buffering)
            videoController.show(0)
        }
    }

    /**
     * Leaving the page resets local playback, brings back the artwork and stops listening to cast
     * events.
     */
    override fun setVisibleHint(isVisible: Boolean) {
        if (isVisible) {
            connectToCast()
        } else {
            playbackTargetManager.resetLocal()
            mainArtView.visibility = View.VISIBLE
            disconnectFromCast()
        }
    }

    override fun onPause() {
        resumed = false

        savedSubscription?.unsubscribe()
    }

    fun connectToCast() {
        videoBar.takeControlOfChromecast()
        castManager.addListener(castListener)
    }

    fun disconnectFromCast() {
        castManager.removeListener(castListener)
    }

    override fun onStop() {

    }

    /**
     * The saved flag is applied on the main thread because it updates VideoBar's icons; errors are
     * reported by ReportErrorObserver instead of changing the bar.
     */
    override fun onResume() {
        resumed = true
        savedSubscription = modelStore.isSaved(videoInfo.videoItem.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver<Boolean>("videoPageView:checkisSaved", { isSaved -> videoBar.isSaved = isSaved }))
    }

    /**
     * Ends playback through the manager and detaches the cast listener in case
     * setVisibleHint(false) never ran.
     */
    override fun onDestroy() {
        playbackTargetManager.onVideoEnd()
        castManager.removeListener(castListener)
    }

    /**
     * Defaults to a manual start; callers pass another VideoInitiate for automatic starts.
     */
    fun playVideo(initiate: VideoInitiate = VideoInitiate.MANUAL) {
        playbackTargetManager.play(initiate)
    }

    fun pauseVideo() {
        playbackTargetManager.pauseLocal()
    }

    interface Listener {
        fun onVideoCompleted(view: VideoPageView)
    }

    /**
     * Reads the local player position, not the cast receiver's.
     */
    fun getPlaybackTimeMillis() = videoView.getCurrentPosition().toLong()
}
