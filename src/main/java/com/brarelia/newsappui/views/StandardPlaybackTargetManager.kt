/*
 * Drives playback of one news video on the local EMVideoView or, while a cast session is
 * connected, through CastManager, and sends analytics for both. play() picks a path from the
 * current state: resume the cast item, launch on the remote, resolve and load the URL, start the
 * session, or resume local playback. startVideo may run a preroll ad in the ad view before
 * playMainVideo starts the view. The videoSessionStarted flag ties trackVideoStart, trackPause and
 * onVideoEnd together, so start and end events are sent once per session. Progress, duration and
 * buffer come from the cast device when it plays this item, otherwise from the view.
 */
package com.brarelia.newsappui.views

import android.content.res.Configuration
import android.net.Uri
import android.widget.Toast
import com.comscore.streaming.StreamSenseEventType
import com.devbrackets.android.exomedia.EMVideoView
import com.devbrackets.android.exomedia.util.MediaUtil
import com.brarelia.newsappcommon.analyticssupport.ComScoreMediaType
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.utils.ToastUtils
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.requestAudioFocus
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.injection.D
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.Calendar
import java.util.Locale

/**
 *  Standard Video playback manager for cases where one [EMVideoView]
 *  is the only locally playing video.
 */
class StandardPlaybackTargetManager(
        private val videoInfo: NBCVideoInfo,
        private val playlistId: String,
        private val mediaController: NBCMediaController,
        private val videoView: EMVideoView,
        private val adView: FreewheelAdView,
        private val castManager: CastManager,
        private val videoPlayerFragment: VideoPlayerFragment
) : PlaybackTargetManager {
    private val eventTracker = D.I().eventTracker
    private val modelStore = D.I().nbcModelStore
    private val prefs = D.I().sharedPreferences
    private val appConfig = D.I().appConfig
    private val context = D.I().context
    /**
     * The video being managed, taken from videoInfo at construction; its id, source URL and
     * caption URL are used throughout.
     */
    private val item: NewsItem

    /**
     * True from the first trackVideoStart until onVideoEnd. It guards the once-per-session
     * analytics and tells play() whether a loaded video still needs startVideo.
     */
    private var videoSessionStarted = false
    /**
     * Preference key holding the day of year of the last playback that skipped the preroll.
     */
    private val LAST_PLAYBACK_DATE_PREF = "lastplaybackdate"

    init {
        item = videoInfo.videoItem
    }

    /**
     * True only when a cast session is connected and the remote is playing this same item. Pause,
     * seek and the progress values use it to choose the cast device over the local view.
     */
    private fun isRelatedToCastingItem(): Boolean {
        return (castManager.isConnected
                && item.id == castManager.currentItemId)
    }

    private fun startVideo() {
        trackVideoStart()
        // The default 0 never equals a DAY_OF_YEAR, which starts at 1, so the first playback ever
        // counts as a new day.
        val lastVideoPlaybackDay = prefs.getInt(LAST_PLAYBACK_DATE_PREF, 0)
        val currentDay = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_YEAR)

        // When the config enables it, the first playback on a new day skips the preroll, and that
        // day is saved so later plays the same day get the ad. Only the day of year is compared,
        // so day 40 of one year and day 40 of the next count as the same day.
        if (lastVideoPlaybackDay != currentDay && appConfig.config.adConfig.videoPreroll.skipOneAdEachDay) {
            playMainVideo()
            prefs.edit().putInt(LAST_PLAYBACK_DATE_PREF, currentDay).apply()
        } else {
            // The up-next toast announces the main video while the ad plays. It is cancelled once
            // the ad finishes; the result may be null, hence the safe call.
            val upNextToast = ToastUtils.showUpNextToast(
                    context,
                    R.layout.up_next_toast,
                    R.id.up_next_toast_text,
                    videoInfo.videoItem.title,
                    R.id.up_next_toast_image,
                    videoInfo.videoItem.coverArtUrl,
                    R.string.up_next_html_template
            )
            // Runs when the ad view is done and moves on to the main video.
            adView.begin(videoInfo) {
                playMainVideo()
                upNextToast?.cancel()
            }
        }
    }

    /**
     * Does nothing unless the fragment is started, so an ad that ends after the fragment stops
     * does not start playback. While casting, the local view is not started, but the controller
     * and analytics still update.
     */
    private fun playMainVideo() {
        if (videoPlayerFragment.isStarted) {
            mediaController.setShowSeek(true)
            mediaController.setIsPlaying(true)
            mediaController.hide(false)
            eventTracker.trackStreamSenseClip(ComScoreMediaType.VIDEO, item)

            adView.adManager?.mainVideoIsPlaying()

            if (!castManager.isConnected) {
                videoView.start()
            }
        }
    }

    private fun loadVideoInVideoView() {
        // Resolves redirects on contentSrc first, then touches the view and controller on the main
        // thread.
        NetworkUtils.rxGetRedirectedUrl(item.contentSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Action1<String> {
                            url -> run {
                                val uri = Uri.parse(url)

                                // HLS streams are given the explicit media type; other URIs are
                                // set without one.
                                if (uri.isHlsStream) {
                                    NBCLog.d("VideoPagerView", "Load HLS video: $uri")
                                    videoView.setVideoURI(uri, MediaUtil.MediaType.HLS, item.captionUrl)
                                } else {
                                    NBCLog.d("VideoPagerView", "Load standard video: $uri")
                                    videoView.setVideoURI(uri, item.captionUrl)
                                }

                                // The controller shows buffering until it is told otherwise. Live
                                // items switch it into live mode, and all others switch it out.
                                mediaController.setIsBuffering(true)
                                if (item.videoType == NewsItem.VideoType.Live) {
                                    mediaController.setLiveStatus(true)
                                } else {
                                    mediaController.setLiveStatus(false)
                                }

                                // startVideo runs only after the URI is set, so the main video can
                                // start as soon as any ad ends.
                                startVideo()
                            }
                        },
                        Action1<Throwable> { throwable -> run {
                            // On failure the user sees a toast and the error is reported as
                            // nonfatal; nothing is loaded and no session starts.
                            Toast.makeText(context, "Error getting video url", Toast.LENGTH_LONG).show()
                            val crashManager = D.I().crashManager
                            crashManager.reportNonfatal(throwable, "playVideo")
                        }
                        })
    }

    override fun play(initiate: VideoInitiate) {
        // Stored before branching so the analytics sent below carry how playback was started.
        videoInfo.initiate = initiate

        // Branch order matters. Cast checks come first so a connected cast never touches the local
        // view. A null URI means nothing is loaded yet. A loaded but unstarted session goes
        // through startVideo and its ad logic, and only an active session is resumed directly.
        if (isRelatedToCastingItem()) {
            videoInfo.resumed = true
            castManager.resumeVideo()
            mediaController.show(0)
            mediaController.setShowSeek(true)
            trackVideoStart()
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY, progress)
        } else if (castManager.isConnected) {
            onCastLaunch()
            mediaController.setShowSeek(true)
            mediaController.show(0)
            videoPlayerFragment.launchCurrentVideoOnRemote()

        } else if (videoView.videoUri == null) {
            loadVideoInVideoView()
        } else if (!videoSessionStarted) {
            startVideo()
        } else if (videoPlayerFragment.isResumed()) {
            videoInfo.resumed = true
            videoView.start()
            mediaController.setShowSeek(true)
            mediaController.setIsPlaying(true)
            mediaController.show()

            adView.adManager?.mainVideoIsPlaying()

            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY, progress)
            eventTracker.trackActionClipPlay(videoInfo, currentVideoScreen)
        }
        // Runs after whichever branch ran, so every play() adds the item to history and requests
        // audio focus.
        modelStore.addToHistory(item.id)
                .subscribe(ReportErrorObserver("VideoFragment:playMainVideo:addToHistory"))
        requestAudioFocus(context)
    }

    /**
     * Starts session analytics if they have not started, then reports the clip for the cast
     * launch.
     */
    override fun onCastLaunch() {
        trackVideoStart()
        eventTracker.trackStreamSenseClip(ComScoreMediaType.VIDEO, item)
    }

    /**
     * Sends the playlist, load, session-start and first play events once. Later calls do nothing
     * until onVideoEnd clears the flag.
     */
    private fun trackVideoStart() {
        if (!videoSessionStarted) {
            eventTracker.trackStreamSensePlaylist()
            eventTracker.trackActionClipLoad(videoInfo, currentVideoScreen)
            eventTracker.trackActionSessionStart(videoInfo, currentVideoScreen)
            eventTracker.trackActionClipPlay(videoInfo, currentVideoScreen)
            videoSessionStarted = true

            if (appConfig.config.appIndexingEnabled) {
                D.I().appIndexer.startVideoWatch(videoInfo.videoItem)
            }
        }
    }

    /**
     * Pauses the local playback, regardless of casting status.
     */
    override fun pauseLocal() {
        adView.adManager?.mainVideoIsPaused()
        videoView.pause()
        mediaController.show(0)
        mediaController.setIsPlaying(false)
        // Pause analytics are sent only while a session is active.
        trackPause()
    }

    /**
     * Stops and unloads the local view, so the next play() goes back through loadVideoInVideoView.
     * It then closes the analytics session.
     */
    override fun resetLocal() {
        videoView.stopPlayback()
        videoView.setVideoURI(null)
        mediaController.show(0)
        mediaController.setShowSeek(false)
        mediaController.setIsPlaying(false)
        onVideoEnd()
    }

    /**
     * Pauses the active player (chromecast, or standard),
     * performing analytics on a successful pause action.
     */
    override fun pause() {
        // Only the cast item is paused remotely; when the remote plays another item, the local
        // view is paused instead.
        if (isRelatedToCastingItem()) {
            castManager.pauseVideo()
            trackPause()
        } else {
            pauseLocal()
        }
    }

    private fun trackPause() {
        if (videoSessionStarted) {
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE, progress)
            eventTracker.trackActionClipPause(videoInfo, currentVideoScreen)
        }
    }

    override fun seekTo(position: Long) {
        if (isRelatedToCastingItem()) {
            castManager.seekVideo(position)
        } else {
            // The position is converted to Int for the view's seek, and the controller is shown so
            // the new position is visible.
            videoView.seekTo(position.toInt())
            mediaController.show()
        }
    }

    override fun onVideoEnd() {
        // Guarded so a second end call, or a reset before any playback, sends no end events.
        if (videoSessionStarted) {
            videoSessionStarted = false

            adView.adManager?.mainVideoIsStopped()

            eventTracker.trackStreamSenseEvent(StreamSenseEventType.END, videoView.getCurrentPosition())
            eventTracker.trackActionClipUnload(videoInfo, currentVideoScreen)

            if (appConfig.config.appIndexingEnabled) {
                D.I().appIndexer.endVideoWatch(videoInfo.videoItem)
            }
        }
    }

    /**
     * Screen type for analytics: CAST whenever a session is connected, else HALF in portrait and
     * FULL in any other orientation.
     */
    override val currentVideoScreen: VideoScreen get() {
        return if (castManager.isConnected) {
            VideoScreen.CAST
        } else if (videoView.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoScreen.HALF
        } else {
            VideoScreen.FULL
        }
    }

    override val progress: Long get() {
        return if (isRelatedToCastingItem()) {
            castManager.videoProgress.toLong()
        } else {
            videoView.getCurrentPosition()
        }
    }

    override val duration: Long get() {
        return if (isRelatedToCastingItem()) {
            castManager.videoDuration.toLong()
        } else {
            videoView.getDuration()
        }
    }

    override val buffer: Int get() {
        return if (isRelatedToCastingItem()) {
            // Reports a full buffer of 100 while casting this item; no buffer level is read from
            // the cast device.
            100
        } else {
            videoView.getBufferPercentage()
        }
    }
}
