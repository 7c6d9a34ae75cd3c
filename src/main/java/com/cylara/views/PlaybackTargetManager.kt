/*
 * Drives playback of one video in an EMVideoView alongside an ad view and a media controller. The
 * first play() call, when no URI is loaded yet, goes through startVideo: it records a clip load,
 * shows an up-next toast and starts the ad view. When the ad view calls back, the content URL's
 * redirect is resolved, the result is loaded as HLS or as MP4 with captions, and playMainVideo
 * starts it. Later play and pause calls act on the loaded video, update the controller, send
 * tracking and post PlayEvent or PauseEvent on the app event bus. videoSessionStarted ties
 * together load, pause and unload tracking, and videoView must be assigned before any playback
 * call.
 */
package com.cylara.views

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.widget.Toast

import com.comscore.streaming.StreamSenseEventType
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.util.MediaUtil
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.analytics.VideoInitiate
import com.cylara.analytics.VideoScreen
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.media.NBCVideoPlayer
import com.cylara.model.structures.NBCVideoInfo
import com.cylara.utils.NetworkUtils
import com.cylara.utils.PopupUtils
import com.cylara.video.isHlsStream
import com.cylara.video.requestAudioFocus

import rx.android.schedulers.AndroidSchedulers

open class PlaybackTargetManager(
    private val mediaController: NBCMediaController,
    private val adView: FreewheelAdView,
    private val fwConfigData: FreewheelAdManager.ConfigData,
    private val nbcVideoInfo: NBCVideoInfo
) : NBCVideoPlayer {
    /**
     * Assigned by the owner; reading it before assignment throws, and progress, play, pause and
     * seekTo all read it.
     */
    lateinit var videoView: EMVideoView
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    protected val context: Context = AppModule.context
    /**
     * The last resolved source, type and caption URL, kept only so reload() can reapply them; all
     * stay null until a URL has resolved.
     */
    private var lastVideoSource: Uri? = null
    private var lastVideoType: MediaUtil.MediaType? = null
    private var lastCaptionUrl: String? = null

    /**
     * Set by trackNewVideoSession and cleared by onVideoEnd, so each session sends one load and at
     * most one unload, and pause tracking is sent only inside a session.
     */
    private var videoSessionStarted: Boolean = false

    override val progress: Long
        get() = videoView.currentPosition.toLong()

    override val currentVideoScreen: VideoScreen
        get() = VideoScreen.NORMAL

    /**
     * Only a permanent focus loss while playing pauses the video; transient losses leave it
     * running.
     */
    private val afChangeListener = AudioManager.OnAudioFocusChangeListener {
        if (it == AudioManager.AUDIOFOCUS_LOSS && videoView.isPlaying) {
            pause()
        }
    }

    override fun getVideoInfo(): NBCVideoInfo = nbcVideoInfo

    /**
     * A null videoUri means nothing has been loaded yet, so the call takes the ad-then-load path
     * instead of resuming. PlayEvent is posted in both cases, even though on the first path the
     * video starts later.
     */
    open fun play(initiate: VideoInitiate = VideoInitiate.MANUAL, showController: Boolean = true) {
        nbcVideoInfo.initiate = initiate
        if (videoView.videoUri == null) startVideo()
        else {
            requestAudioFocus(context, afChangeListener)

            videoView.start()
            mediaController.setShowSeek(true)
            mediaController.setIsPlaying(true)
            if (showController) mediaController.show()
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY, progress)
            eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        }
        // Posted after either branch, so listeners cannot tell a resume from a first start.
        AppModule.eventBus.post(PlayEvent())
    }

    open fun pause() {
        pauseLocal()
    }

    /**
     * The ad manager is told the main video paused before the view pauses, and pause tracking is
     * skipped outside a session.
     */
    open fun pauseLocal(showController: Boolean = true) {
        adView.adManager?.mainVideoIsPaused()
        videoView.pause()
        if (showController) mediaController.show(0)
        mediaController.setIsPlaying(false)
        trackPause()
        AppModule.eventBus.post(PauseEvent())
    }

    open fun pauseVideoAndAd() {
        // While an ad manager exists and hasRolled is false, the ad is paused instead of the main
        // video. The cast requires adView to be a MobileFreewheelAdView on this path.
        if (adView.adManager != null && !adView.adManager!!.hasRolled) {
            adView.adManager!!.pause()
            (adView as MobileFreewheelAdView).removePlayBtn()
            AppModule.eventBus.post(PauseEvent())
        } else {
            pauseLocal(false)
        }
    }

    open fun playVideoAndAd() {
        // Mirrors pauseVideoAndAd: the ad resumes while it has not rolled, otherwise the main
        // video plays without showing the controller.
        if (adView.adManager != null && !adView.adManager!!.hasRolled) {
            adView.adManager!!.resume()
            AppModule.eventBus.post(PlayEvent())
        } else {
            play(showController = false)
        }
    }

    open fun seekTo(progress: Long) {
        // Position is narrowed to Int milliseconds, as the video view expects.
        videoView.seekTo(progress.toInt())
        mediaController.show()
    }

    /**
     * Does nothing unless a session was started, so repeated end calls send only one unload and
     * release audio focus only once.
     */
    fun onVideoEnd() {
        if (videoSessionStarted) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.abandonAudioFocus(afChangeListener)
            videoSessionStarted = false
            adView.adManager?.mainVideoIsStopped()

            eventTracker.trackActionClipUnload(nbcVideoInfo, currentVideoScreen)
        }
    }

    open fun getDuration(): Long = videoView.duration
    open fun getBuffer(): Int = videoView.bufferPercentage

    private fun loadVideoInVideoView() {
        // A null contentSrc loads nothing and leaves the controller unchanged.
        nbcVideoInfo.contentSrc?.let {
            NetworkUtils.rxGetRedirectedUrl(it)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val uri = Uri.parse(it)
                    lastVideoSource = Uri.parse(it)
                    // HLS streams are loaded without a caption URL, and lastCaptionUrl is cleared
                    // to match; other streams are treated as MP4 with srtUrl as captions.
                    if (uri.isHlsStream()) {
                        lastCaptionUrl = null
                        NBCLog.d("VideoPagerView", "Load HLS video: $uri")
                        lastVideoType = MediaUtil.MediaType.HLS
                        videoView.setVideoURI(uri, lastVideoType)
                    } else {
                        lastCaptionUrl = nbcVideoInfo.srtUrl
                        lastVideoType = MediaUtil.MediaType.MP4
                        NBCLog.d("VideoPagerView", "Load standard video: $uri")
                        videoView.setVideoURI(uri, lastVideoType, nbcVideoInfo.srtUrl)
                    }

                    mediaController.setIsBuffering(true)
                    if (nbcVideoInfo.isLive) mediaController.setLiveStatus(true) else mediaController.setLiveStatus(false)
                    playMainVideo()
                }, {
                    // On failure the user sees a toast, a non-fatal is reported, and no playback
                    // state changes.
                    Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
                    AppModule.crashManager.reportNonfatal(it, "playVideo")
                })


        }
    }

    private fun startVideo() {
        // The load is tracked before the ad starts, so an ad shown before content still counts as
        // part of the session.
        trackNewVideoSession()
        val toast = PopupUtils.showUpNextToast(
            context,
            R.layout.up_next_toast,
            R.id.up_next_toast_text,
            nbcVideoInfo.title,
            R.id.up_next_toast_image,
            nbcVideoInfo.thumbnail,
            R.string.up_next_html_template
        )
        // Start the ad view; the main video is loaded once it calls back
        adView.begin(nbcVideoInfo, fwConfigData, this) { loadVideoInVideoView(); toast.cancel() }
    }

    /**
     * startPlayback decides whether playback actually starts; false only sets
     * up the controller, tracking and audio focus.
     */
    protected open fun playMainVideo(startPlayback: Boolean = true) {
        mediaController.setShowSeek(true)
        mediaController.setIsPlaying(true)
        // Controller flags are set before the view starts, so the UI shows playing while the
        // stream is still buffering.
        mediaController.hide(false)
        eventTracker.trackStreamSenseClip(nbcVideoInfo.comscore)
        eventTracker.trackActionClipPlay(nbcVideoInfo, currentVideoScreen)
        adView.adManager?.mainVideoIsPlaying()
        // Audio focus is requested even when startPlayback is false, so focus loss can still pause
        // the view later.
        requestAudioFocus(context, afChangeListener)
        if (startPlayback) videoView.start()
    }

    private fun trackNewVideoSession() {
        if (!videoSessionStarted) {
            eventTracker.trackActionClipLoad(this, nbcVideoInfo, currentVideoScreen)
            videoSessionStarted = true
        }
    }

    private fun trackPause() {
        if (videoSessionStarted) {
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE, progress)
            eventTracker.trackActionClipPause(nbcVideoInfo, currentVideoScreen, progress)
        }
    }

    /**
     * Does nothing until a URL has resolved once; it only resets the view's URI and does not
     * restart playback or tracking.
     */
    fun reload() {
        val source = lastVideoSource
        val type = lastVideoType
        if (source != null && type != null) {
            videoView.setVideoURI(source, type, lastCaptionUrl)
        }
    }
    /**
     * Payload-free marker events posted on AppModule.eventBus.
     */
    class PlayEvent
    class PauseEvent
}
