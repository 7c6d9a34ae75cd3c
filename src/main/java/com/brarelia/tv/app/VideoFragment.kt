/*
 * Plays one news video full screen on a TV and drives it from remote-control calls. start() turns
 * the playlist and item ids stored in the arguments into an NBCVideoInfo plus a NewsItem. It then
 * runs a preroll in adView or goes straight to playMainVideo, which resolves the content URL and
 * loads it into videoView as HLS or MP4. The control methods send input to the ad view while a
 * preroll has not finished, and to the video view otherwise. Lifecycle callbacks release the
 * player after saving its position and later rebuild it from the last* fields; on devices where
 * isAmazon is true this happens in onPause/onResume instead of onStop/onStart. videoSessionStarted
 * pairs the clip-load and clip-unload analytics, and it also decides whether a restore resumes the
 * video or fetches it again.
 */
package com.brarelia.tv.app

import android.app.Fragment
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.comscore.streaming.StreamSenseEventType
import com.devbrackets.android.exomedia.util.MediaUtil
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.ComScoreMediaType
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.analyticssupport.VideoScreen
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.media.NBCVideoPlayer
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.network.ConnectivityHelper
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.NetworkUtils
import com.brarelia.newsappcommon.utils.ToastUtils
import com.brarelia.newsappcommon.video.NBCExoPlayerErrorListener
import com.brarelia.newsappcommon.video.NBCMediaPlayerErrorListener
import com.brarelia.newsappcommon.video.captions.CaptionsHelper
import com.brarelia.newsappcommon.video.captions.captionsHelperFor
import com.brarelia.newsappcommon.video.getHighResVideoNewsItem
import com.brarelia.newsappcommon.video.isHlsStream
import com.brarelia.newsappcommon.video.requestAudioFocus
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.tv.injection.D
import com.brarelia.tv.util.CaptionSetting
import com.brarelia.tv.util.TVChangeReceiver
import com.brarelia.tv.widget.EMDPadMediaController
import com.brarelia.tv.widget.EMDPadVideoView
import com.renravel.msnbc.R

import de.greenrobot.event.EventBus

import java.io.IOException

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

/*
 * Shared argument keys for passing playlist, item, preroll and initiate options.
 */
val ARGS_PLAYLIST_ID = "playlistId"
val ARGS_ITEM_ID = "itemId"
val ARGS_SHOW_PREROLL = "showPreroll"
val ARGS_INITIATE = "initiate"

class VideoFragment() : Fragment(), NBCVideoPlayer {

    /**
     * Log tag for this class's debug and verbose lines; several other log calls pass a literal tag
     * instead.
     */
    internal val TAG = "VideoFragment"

    private var captionsHelper: CaptionsHelper? = null
    /**
     * currToast holds the pause toast, which is cancelled before every new pause; prevToast holds
     * the latest scrubbing-speed toast, which is cancelled so speed labels never stack.
     */
    private var currToast: Toast? = null
    private var prevToast: Toast? = null
    private var videoViewContainer: FrameLayout? = null
    internal var videoView: EMDPadVideoView? = null
    private var exoPlayerListener: NBCExoPlayerErrorListener? = null
    internal var adView: FreewheelAdView? = null
    internal var networkOutageView: View? = null
    private var loadingProgress: View? = null
    /**
     * showNetworkOutageScreen resets this to 0, and it goes up by one each time a retry is
     * scheduled; it also feeds the retry delay calculation.
     */
    internal var networkRetryAttemptCount: Int = 0

    /**
     * Snapshot used by restoreVideo to rebuild a released player; lastPosition is written only by
     * releaseVideo, the other three whenever a source is loaded.
     */
    private var lastPosition: Long = 0
    private var lastVideoType: MediaUtil.MediaType? = null
    private var lastCaptionUrl: String? = null
    private var lastVideoSource: Uri? = null

    public val hasLoadedPreroll: Boolean = false

    private var captionsView: TextView? = null
    private var mediaController: EMDPadMediaController? = null
    /**
     * Milliseconds the media controller stays visible after showMediaControllerTemporarily.
     */
    private val mediaControllerHideDelay: Long = 3000
    /**
     * Set by trackVideoStart and cleared by trackVideoEnd; restoreVideo and the release paths also
     * read it to know whether a player and its snapshot exist.
     */
    private var videoSessionStarted: Boolean = false

    private val crashManager: CrashManager = D.I().crashManager
    internal val connectivityHelper: ConnectivityHelper = D.I().connectivityHelper
    internal val modelStore: LegacyModelStore = D.I().legacyModelStore
    internal val eventTracker: AnalyticsEventTracker = D.I().eventTracker
    private val eventBus: EventBus = D.I().eventBus
    private val application: NBCApplication = D.I().application
    internal val appConfig: ApplicationConfiguration = D.I().appConfig

    /**
     * Main-looper handler, so hide callbacks run on the UI thread and can all be dropped with
     * removeCallbacksAndMessages(null).
     */
    private val mediaControllerVisibilityHandler: Handler = Handler(Looper.getMainLooper())
    var currentVideoInfo: NBCVideoInfo? = null

    /**
     * Computed once when the fragment is constructed; when true, release and restore move from
     * onStop/onStart to onPause/onResume.
     */
    private val isAmazon: Boolean = application.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
    /**
     * Starts true and is false only between onResume and onPause; when isAmazon is true,
     * playMainVideo refuses to run while it is set.
     */
    private var isPaused = true
    /**
     * News item whose playMainVideo call arrived while paused on devices where isAmazon is true;
     * restoreVideo plays it on resume.
     */
    private var pendingNewsItem: NewsItem? = null
    /**
     * One-shot flag: start()'s subscriber requests focus for the root view once the video info
     * arrives, then clears it.
     */
    var requestFocusOnStart = false

    /**
     * Retries loading the video once the internet is reachable again, waiting between attempts
     * as given by [ConnectivityHelper.getRetryDelay].
     */
    private val networkRetryRunnable = object : Runnable {
        // The cap is checked only when the device reports no connection; when a connection exists
        // but the reachability probe fails, the retry is scheduled without comparing the count.
        private val MAXIMUM_NETWORK_RETRIES = 3

        // Does nothing once the fragment is detached, which ends the retry chain.
        override fun run() {
            if (activity != null) {
                // Being connected is not enough; an actual reachability probe decides between
                // restarting and retrying.
                if (connectivityHelper.isConnected(activity!!)) {
                    connectivityHelper.testInternetReachability(activity!!, object : ConnectivityHelper.InternetReachabilityListener {
                        override fun onInternetSuccess() {
                            networkOutageView!!.visibility = View.GONE
                            // After a one-second pause the whole start() flow runs again: the item
                            // is fetched again, and the preroll runs again if the argument asks
                            // for it.
                            videoView!!.postDelayed(Runnable { start() }, 1000)
                        }

                        override fun onInternetFailed(e: IOException) {
                            postRetryAfterDelay()
                        }

                        override fun onInternetBadResponse(responseCode: Int) {
                            postRetryAfterDelay()
                        }
                    })
                } else if (networkRetryAttemptCount < MAXIMUM_NETWORK_RETRIES) {
                    postRetryAfterDelay()
                }
            }
        }

        fun postRetryAfterDelay() {
            // The count is incremented after the delay is computed, so the first retry uses
            // attempt 0, the second attempt 1, and so on.
            val retryDelay = connectivityHelper.getRetryDelay(1000, networkRetryAttemptCount)
            videoView!!.postDelayed(this, retryDelay)
            networkRetryAttemptCount++
        }
    }

    /**
     * Values go into the arguments Bundle, not fields, so they survive when the framework
     * recreates the fragment through the no-arg constructor.
     */
    constructor(itemId: String, playlistId: String, showPreroll: Boolean, initiate: VideoInitiate) : this() {
        setArguments(Bundle())
        getArguments().putString(ARGS_ITEM_ID, itemId)
        getArguments().putString(ARGS_PLAYLIST_ID, playlistId)
        getArguments().putBoolean(ARGS_SHOW_PREROLL, showPreroll)
        getArguments().putString(ARGS_INITIATE, initiate.toString())
    }

    /**
     * Works asynchronously: the feed lookup is flat-mapped into the item lookup, and the pair is
     * then consumed on the main thread.
     */
    public fun start() {

        // The index from Observable.range is never used; zipping with it only maps each item
        // emission to a pair, or to null.
        modelStore.feedById(getArguments().getString(ARGS_PLAYLIST_ID))
                .flatMap { feed ->
                    modelStore.newsItemById(getArguments().getString(ARGS_ITEM_ID))
                            .zipWith(Observable.range(0, Integer.MAX_VALUE), { newsItem, integer ->
                                val videoInitiate = VideoInitiate.valueOf(getArguments().getString(ARGS_INITIATE))
                                if (feed == null) {
                                    NBCLog.w("VideoPlayer", "feed is null when constructing VideoInfo! id:" + getArguments().getString(ARGS_PLAYLIST_ID))
                                }
                                if (newsItem == null) {
                                    NBCLog.w("VideoPlayer", "newsItem is null when constructing VideoInfo! id:" + getArguments().getString(ARGS_ITEM_ID))
                                }
                                // If either the feed or the item is missing, null is emitted; the
                                // subscriber skips null, so only the warnings above are logged and
                                // nothing plays.
                                if (newsItem != null && feed != null) {
                                    return@zipWith Pair<NBCVideoInfo, NewsItem>(NBCVideoInfo(newsItem, feed.analyticsPlaylistId, feed.title, feed.group, videoInitiate), newsItem)
                                }
                                return@zipWith null
                            })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver<Pair<NBCVideoInfo, NewsItem>?>("VideoFragment:createVideoInfo", { pair ->
                    if (pair != null) {
                        val first = pair.first
                        val second = pair.second
                        // Must come before setVideoViewListeners, which dereferences
                        // currentVideoInfo with !! and captures it in every listener.
                        currentVideoInfo = first
                        setVideoViewListeners()
                        // Clip-load analytics fire before any preroll, and only once per session
                        // because of videoSessionStarted.
                        trackVideoStart()
                        if (getArguments().getBoolean(ARGS_SHOW_PREROLL)) {
                            // The ad manager reads the app's preroll settings and the player
                            // profile itself; the lambda is the callback that hands the news item
                            // to playMainVideo.
                            adView!!.begin(first, { playMainVideo(second) })
                            NBCLog.d(TAG, "Created ad manager")
                        } else {
                            playMainVideo(second)
                        }
                        if (requestFocusOnStart) {
                            // Focus is requested only after the content is known, so remote keys
                            // reach this view.
                            getView().requestFocus()
                            requestFocusOnStart = false
                        }
                    }
                }))
    }

    private fun showMediaControllerTemporarily() {
        // Dropping any pending hide first means repeated calls keep the controller up for 3000 ms
        // after the latest call.
        mediaControllerVisibilityHandler.removeCallbacksAndMessages(null)
        mediaController!!.visibility = View.VISIBLE
        mediaControllerVisibilityHandler.postDelayed({ mediaController!!.visibility = View.GONE }, mediaControllerHideDelay)
    }

    internal fun playMainVideo(newsItem: NewsItem) {
        // When isAmazon is true and the fragment is paused, nothing is loaded or started.
        if (isPaused && isAmazon) {
            pendingNewsItem = newsItem
            return
        }

        // loadVideo returns before a source is set, because the redirect lookup finishes later on
        // the main thread.
        loadVideo(newsItem)
        // The host is cast unchecked to VideoActivity.
        if (activity != null) {
            (activity as VideoActivity).onPlaybackStarted()
        }
        loadingProgress!!.visibility = View.GONE
        videoView!!.start()
        adView!!.adManager?.mainVideoIsPlaying()
        if (currentVideoInfo != null) {
            eventTracker.trackStreamSenseClip(ComScoreMediaType.VIDEO, currentVideoInfo!!.videoItem)
            eventTracker.trackActionClipPlay(currentVideoInfo, VideoScreen.NORMAL)
        }
    }

    override fun onStart() {
        super.onStart()
        adView!!.adManager?.onStart()
        // Registration is what lets the onEventMainThread handlers receive TV and caption events,
        // and only between onStart and onStop.
        eventBus.register(this)
        if (!isAmazon) {
            // Devices where isAmazon is false restore here; the others restore in onResume.
            restoreVideo()
        }
    }

    override fun onStop() {
        super.onStop()
        adView!!.adManager?.onStop()
        eventBus.unregister(this)
        // Released only when a session exists, because releaseVideo also records the position used
        // later to restore.
        if (!isAmazon && videoSessionStarted) {
            releaseVideo()
        }
    }

    override fun onDestroy() {
        // The ad view is torn down before the framework's own destroy handling.
        adView!!.onDestroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        adView!!.adManager?.onResume()
        // If the outage screen was still up while paused, the retry loop restarts from attempt 0.
        if (networkOutageView!!.visibility == View.VISIBLE) {
            showNetworkOutageScreen()
        }
        if (isAmazon) {
            restoreVideo()
        }

    }

    /**
     * releaseVideo left the old player unusable, so a new view is built, given the last source and
     * seeked to the saved position; for example, a release at 42000 ms resumes at 42000.
     */
    private fun restoreVideo() {
        if (videoSessionStarted) {
            createVideoView()
            videoView!!.requestFocus()
            if (pendingNewsItem == null) {
                videoView!!.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
                videoView!!.seekTo(lastPosition.toInt())
            }
            setVideoViewListeners()
        }
        // A null ad manager counts as rolled, so the main video resumes or starts; while a preroll
        // is unfinished, nothing here starts the main video.
        if (adView!!.adManager?.hasRolled ?: true) {
            val pending = pendingNewsItem
            if (pending != null) {
                // A main video that was held back while paused is loaded and started now.
                pendingNewsItem = null
                playMainVideo(pending)
            } else if (videoSessionStarted) {
                // Resumes an existing session; otherwise start() fetches everything from scratch.
                playVideo()
            } else {
                start()
            }

        }
        requestAudioFocus(activity)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // When an ad or the video is playing, the fragment first asks to stay visible behind other
        // activities. It pauses without a toast only when that request is refused or isAmazon is
        // true, and only if the preroll is done.
        if (adView!!.adManager?.isPlaying == true || videoView!!.isPlaying) {
            if (!activity!!.requestVisibleBehind(true) || isAmazon) {
                if (adView!!.adManager?.hasRolled ?: true) {
                    pauseVideo(false)
                }
            }
        } else {
            // Nothing is playing, so the visible-behind request is withdrawn.
            activity!!.requestVisibleBehind(false)
        }
        if (isAmazon && videoSessionStarted) {
            // When isAmazon is true, the player is released on pause instead of stop.
            releaseVideo()
        }
    }

    private fun releaseVideo() {
        // The position has to be read before release, because restoreVideo seeks to it on a new
        // view.
        lastPosition = videoView!!.currentPosition.toLong()
        videoView!!.release()
    }

    /**
     * Listeners are not carried over to the new view, so callers such as restoreVideo must attach
     * them again with setVideoViewListeners.
     */
    private fun createVideoView() {
        videoView = EMDPadVideoView(activity)
        videoViewContainer!!.removeAllViews()
        videoViewContainer!!.addView(videoView)
        // The controller is rebound so its buttons act on the current view, not a released one.
        mediaController!!.setMediaPlayer(videoView)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.video_content, container, false)

        adView = rootView.findViewById(R.id.ad) as FreewheelAdView
        videoViewContainer = rootView.findViewById(R.id.fullscreen_content) as FrameLayout
        networkOutageView = rootView.findViewById(R.id.network_outage_view) as View
        loadingProgress = rootView.findViewById(R.id.videoProgressBar) as View
        captionsView = rootView.findViewById(R.id.captionText) as TextView
        mediaController = rootView.findViewById(R.id.media_controller) as EMDPadMediaController

        // Creates the first player view; restoreVideo replaces it later after a release.
        createVideoView()

        return rootView
    }

    private fun loadVideo(newsItem: NewsItem) {
        // The redirected URL only picks the format; both loaders then load from the item's own
        // contentSrc or from a refetched item.
        NetworkUtils.rxGetRedirectedUrl(newsItem.contentSrc).observeOn(AndroidSchedulers.mainThread()).subscribe({ url ->
            val videoUri = Uri.parse(url)
            if (videoUri.isHlsStream) {
                loadHLSVideo(newsItem)
            } else {
                loadMP4Video(newsItem)
            }
        }, { e ->
            NBCLog.i("VideoPlayer", "Error getting video url " + newsItem.contentSrc!!)
            // On failure nothing is loaded; the error is only logged and reported.
            crashManager.reportNonfatal(e, "VideoActivity:loadVideo")
        })

        // Live status is set right away, without waiting for the URL lookup.
        if (newsItem.videoType == NewsItem.VideoType.Live) {
            mediaController!!.setLiveStatus(true)
        } else {
            mediaController!!.setLiveStatus(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending controller-hide callbacks are dropped so none run after the view is gone.
        mediaControllerVisibilityHandler.removeCallbacksAndMessages(null)
        adView!!.adManager?.mainVideoIsStopped()
        // Closes the analytics session if one is open; videoSessionStarted makes repeated calls
        // harmless.
        trackVideoEnd()
    }

    /**
     * Playback position in milliseconds, read from the current video view.
     */
    override fun getProgress(): Long {
        return videoView!!.currentPosition.toLong()
    }

    /**
     * Idempotent: the clip-load event and the indexing start happen once until trackVideoEnd
     * clears the flag.
     */
    internal fun trackVideoStart() {
        if (!videoSessionStarted) {
            eventTracker.trackActionClipLoad(currentVideoInfo, VideoScreen.NORMAL)
            if (D.I().appConfig.config.appIndexingEnabled && currentVideoInfo != null) {
                D.I().appIndexer.startVideoWatch(currentVideoInfo!!.videoItem)
            }
            videoSessionStarted = true
        }
    }

    private fun trackVideoEnd() {
        // The flag is cleared first, so completion and onDestroyView never both send unload
        // events.
        if (videoSessionStarted) {
            videoSessionStarted = false
            eventTracker.trackActionClipUnload(currentVideoInfo, VideoScreen.NORMAL)
            if (D.I().appConfig.config.appIndexingEnabled && currentVideoInfo != null) {
                D.I().appIndexer.endVideoWatch(currentVideoInfo!!.videoItem)
            }
        }
    }

    internal fun setVideoViewListeners() {
        // Requires currentVideoInfo to be set; every listener below captures this local copy, not
        // the field.
        val currentVideoInfo = this.currentVideoInfo!!
        // On completion: report the end position, tell the ad manager, close the session, and
        // notify the host only if it is a VideoActivity.
        videoView!!.setOnCompletionListener { mp ->
            eventTracker.trackActionClipEnd(currentVideoInfo, VideoScreen.NORMAL)
            adView!!.adManager?.mainVideoIsComplete()
            trackVideoEnd()
            (activity as? VideoActivity)?.onPlaybackEnded()
        }
        // Scrubbing refreshes the controller's progress and shows it for 3000 ms.
        videoView!!.setOnScrubListener { nbcExoMediaVideoView ->
            mediaController!!.setProgress()
            showMediaControllerTemporarily()
        }
        // The previous listener is removed before the new one is added, so calling this again does
        // not stack error listeners on the same view.
        videoView!!.removeExoPlayerListener(exoPlayerListener)
        exoPlayerListener = NBCExoPlayerErrorListener(currentVideoInfo.videoItem)
        videoView!!.addExoPlayerListener(exoPlayerListener)

        videoView!!.setOnErrorListener(object : NBCMediaPlayerErrorListener(currentVideoInfo.videoItem, videoView!!) {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                if (activity != null) {
                    if (connectivityHelper.isConnected(activity!!)) {
                        // The position is captured before the asynchronous probe, because the
                        // probe answers later.
                        val position = this.videoView.currentPosition.toLong()
                        connectivityHelper.testInternetReachability(activity, object : ConnectivityHelper.InternetReachabilityListener {
                            override fun onInternetSuccess() {
                                // Only give up on the video if it failed within its first 10 seconds
                                if (position <= 10000) {
                                    showBadVideoTransition()
                                }
                            }

                            override fun onInternetFailed(e: IOException) {
                                showNetworkOutageScreen()
                            }

                            override fun onInternetBadResponse(responseCode: Int) {
                                showNetworkOutageScreen()
                            }
                        })
                    } else {
                        showNetworkOutageScreen()
                    }
                }

                // Whatever branch ran above, the return value always comes from the base listener.
                return super.onError(mp, what, extra)
            }
        })

        videoView!!.setOnPreparedListener { mp ->
            captionsHelper = captionsHelperFor(currentVideoInfo.videoItem, mp, videoView!!, captionsView!!)

            loadingProgress!!.visibility = View.GONE
            captionsHelper!!.prepareCaptions()
        }

    }

    private fun loadHLSVideo(newsItem: NewsItem) {
        NBCLog.i("VideoPlayer", "Play video: " + newsItem.contentSrc!!)
        // No separate caption URL is passed for HLS; the source is recorded in the last* fields
        // for restoreVideo.
        lastVideoType = MediaUtil.MediaType.HLS
        lastVideoSource = Uri.parse(newsItem.contentSrc)
        lastCaptionUrl = null
        videoView!!.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
    }

    private fun loadMP4Video(newsItem: NewsItem) {
        // MP4 loads first ask for a higher-resolution item by id, and fall back to the original
        // item's source and captions if that request fails.
        // No high-resolution item counts as a failed request.
        getHighResVideoNewsItem(newsItem.id).map { it!! }.subscribe(object : ReportErrorObserver<NewsItem>("VideoPlayer:loadVideo") {
            override fun onNext(videoItem: NewsItem) {
                NBCLog.i("VideoPlayer", "Fetched video by url: " + videoItem.id + ". Content src: " + videoItem.contentSrc)
                lastVideoType = MediaUtil.MediaType.MP4
                lastVideoSource = Uri.parse(videoItem.contentSrc)
                lastCaptionUrl = videoItem.captionUrl
                videoView!!.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                NBCLog.i("VideoPlayer", "Error getting high res video " + newsItem.contentSrc!!)
                crashManager.reportNonfatal(e, "VideoActivity:loadHighResVideo")
                lastVideoType = MediaUtil.MediaType.MP4
                lastVideoSource = Uri.parse(newsItem.contentSrc)
                lastCaptionUrl = newsItem.captionUrl
                videoView!!.setVideoURI(lastVideoSource, lastVideoType, lastCaptionUrl)
            }
        })
    }

    internal fun showNetworkOutageScreen() {
        // The pending runnable is removed and the count reset, so repeated errors never run two
        // retry chains; the first check then runs at once.
        networkOutageView!!.removeCallbacks(networkRetryRunnable)
        networkRetryAttemptCount = 0
        networkOutageView!!.visibility = View.VISIBLE
        networkOutageView!!.post(networkRetryRunnable)
    }

    private fun showScrubbingLabel() {
        // The sign of the speed picks fast-forward or rewind; a speed of 0 shows no toast.
        if (videoView!!.scrubbingIncrementSpeed > 0) {
            showFastForwardToast()
        } else if (videoView!!.scrubbingIncrementSpeed < 0) {
            showRewindToast()
        }
    }

    @Synchronized
    private fun cancelPreviousToast(): Boolean {
        if (prevToast != null) {
            prevToast!!.cancel()
            return true
        }
        return false
    }

    private fun showFastForwardToast() {
        val isFirst = !cancelPreviousToast()
        val margin = getResources().getDimensionPixelSize(R.dimen.toast_margin)
        prevToast = ToastUtils.showCustomToast(activity, if (isFirst) R.layout.toast_first_ff else R.layout.toast_ff, Gravity.BOTTOM or Gravity.RIGHT, margin, margin, Toast.LENGTH_SHORT)
        val toastView = prevToast!!.view as TextView
        // For example, a speed of 4 shows "4x".
        toastView.text = videoView!!.scrubbingIncrementSpeed.toString() + "x"
    }

    private fun showRewindToast() {
        val isFirst = !cancelPreviousToast()
        val margin = getResources().getDimensionPixelSize(R.dimen.toast_margin)
        prevToast = ToastUtils.showCustomToast(activity, if (isFirst) R.layout.toast_first_rew else R.layout.toast_rew, Gravity.BOTTOM or Gravity.LEFT, margin, margin, Toast.LENGTH_SHORT)
        val toastView = prevToast!!.view as TextView
        // Uses the absolute value, so a speed of -4 also shows "4x".
        toastView.text = Math.abs(videoView!!.scrubbingIncrementSpeed).toString() + "x"
    }

    internal fun showBadVideoTransition() {
        // A fixed fallback title is used when no video info exists.
        val title = currentVideoInfo?.videoItem?.title ?: "News Video"

        ToastUtils.showErrorToast(activity, getString(R.string.template_error_video, title))
        // The error toast stays up for 2 seconds before the host is told playback ended; the cast
        // to VideoActivity is unchecked.
        videoView!!.postDelayed(Runnable {
            if (activity != null) {
                (activity as VideoActivity).onPlaybackEnded()
            }
        }, 2000)
    }

    private fun cancelCurrentToast() {
        if (currToast != null) {
            currToast!!.cancel()
        }
    }

    /**
     * The no-argument form is used for user and TV-off pauses, and it shows the pause toast.
     */
    private fun pauseVideo() {
        pauseVideo(true)
    }

    private fun pauseVideo(showToast: Boolean) {
        videoView!!.pause()
        adView!!.adManager?.mainVideoIsPaused()
        // Any earlier pause toast is cancelled first, so at most one is visible.
        cancelCurrentToast()
        if (showToast) {
            currToast = ToastUtils.showCustomToast(activity, R.layout.pause_toast, Gravity.CENTER, 0, 0, Toast.LENGTH_LONG)
        }
        showMediaControllerTemporarily()
        // Pause is reported with the current position to both analytics calls.
        eventTracker.trackActionClipPause(currentVideoInfo, VideoScreen.NORMAL)
        eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE, videoView!!.currentPosition)
    }

    private fun playVideo() {
        // Does nothing until video info exists. A non-zero scrubbing speed at play time is
        // reported as a completed scrub.
        currentVideoInfo?.let { currentVideoInfo ->
            if (videoView!!.scrubbingIncrementSpeed != 0) {
                eventTracker.trackActionClipScrubComplete(currentVideoInfo, VideoScreen.NORMAL)
            }
            videoView!!.start()
            adView!!.adManager?.mainVideoIsPlaying()
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PLAY, videoView!!.currentPosition)
            eventTracker.trackActionClipPlay(currentVideoInfo, VideoScreen.NORMAL)
            // The controller is hidden right away instead of waiting for the timed hide.
            mediaController!!.visibility = View.GONE
        }
    }

    /**
     * Event captured whenever the user plugs the audio out (power off) or in (power on)
     */
    fun onEventMainThread(event: TVChangeReceiver.TVChangeEvent) {
        // A null bundle counts as 1 (on). A bundle without the key returns Bundle.getInt's default
        // of 0 and is treated as off; any other value matches no branch.
        val audioPlugState = event.bundle?.getInt(AudioManager.EXTRA_AUDIO_PLUG_STATE) ?: 1

        when (audioPlugState) {
        // off
            0 -> {
                NBCLog.v(TAG, "Video stopped due to TV off")
                // An active ad slot gets the pause; otherwise the main video pauses, with a toast,
                // only if it is playing, and the TV-off event is recorded.
                if (adView!!.adManager?.hasActiveSlot ?: false) {
                    adView!!.adManager?.pause()
                } else {
                    if (videoView!!.isPlaying) {
                        pauseVideo()
                        eventTracker.trackActionTVOff(currentVideoInfo, VideoScreen.NORMAL)
                    }
                }
            }

        // on
            1 -> {
                NBCLog.v(TAG, "Video resumed due to TV on")
                // Turning the TV on resumes the ad slot if one is active, and otherwise calls
                // playVideo whether or not the video was paused.
                if (adView!!.adManager?.hasActiveSlot ?: false) {
                    adView!!.adManager?.resume()
                } else {
                    playVideo()
                }
            }
        }
    }

    /**
     * Whenever user changes their caption preferences update the captions on the screen
     */
    fun onEventMainThread(setting: CaptionSetting) {
        // Needs captionsHelper, which the prepared listener creates.
        captionsHelper!!.refreshCaptions()
    }

    fun togglePlayPause() {
        // Controls are ignored when there is no view, that is, outside onCreateView/onDestroyView.
        if (view == null) {
            return
        }
        // A preroll counts as pending only when an ad manager exists and has not rolled; input
        // then goes to the ad view.
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            adView!!.togglePlayPause()
            return
        }
        if (videoView!!.isPlaying) {
            pauseVideo()
        } else {
            playVideo()
        }
    }

    public fun play() {
        if (view == null) {
            return
        }
        // Same routing as togglePlayPause: a pending preroll gets the play, otherwise the main
        // video resumes.
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            adView!!.play()
            return
        }
        playVideo()
    }

    public fun pause() {
        if (view == null) {
            return
        }
        // Same routing: a pending preroll gets the pause, otherwise the main video pauses with a
        // toast.
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            adView!!.pause()
            return
        }
        pauseVideo()
    }

    public fun startOver() {
        if (view == null) {
            return
        }
        // Ignored during a preroll; otherwise the video seeks to 0 and starts only if it is not
        // already playing.
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            return
        }
        videoView!!.seekTo(0)
        if (!videoView!!.isPlaying) {
            playVideo()
        }
    }

    public fun seekBy(ms: Long) {
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            return
        }
        // Clamps the target to [0, duration]: with a duration of 60000 and a position of 55000,
        // +10000 gives 60000; from a position of 3000, -10000 gives 0.
        val newPosition = Math.min(videoView!!.duration.toLong(),
                Math.max(videoView!!.currentPosition + ms, 0L))
        videoView!!.seekTo(newPosition.toInt())
    }

    public fun rewind() {
        if (view == null) {
            return
        }
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            return
        }
        // Scrubbing is skipped for live video and when no info exists.
        if (currentVideoInfo != null && currentVideoInfo!!.videoItem.videoType != NewsItem.VideoType.Live) {
            val prevSpeed = videoView!!.scrubbingIncrementSpeed
            videoView!!.rewind()
            showScrubbingLabel()
            // Comparing the speed before and after the video view's rewind() tells a scrub start
            // (leaving 0) from a scrub end (returning to 0).
            if (prevSpeed == 0) {
                eventTracker.trackActionClipScrubStart(currentVideoInfo, VideoScreen.NORMAL)
            } else if (videoView!!.getScrubbingIncrementSpeed() == 0) {
                eventTracker.trackActionClipScrubComplete(currentVideoInfo, VideoScreen.NORMAL)
            }
        }
    }

    public fun fastForward() {
        if (view == null) {
            return
        }
        if (adView!!.adManager != null && !adView!!.adManager!!.hasRolled) {
            return
        }
        if (currentVideoInfo != null && currentVideoInfo!!.videoItem.videoType != NewsItem.VideoType.Live) {
            // Same start/end detection as rewind, this time around forward().
            val prevSpeed = videoView!!.scrubbingIncrementSpeed
            videoView!!.forward()
            showScrubbingLabel()
            if (prevSpeed == 0) {
                eventTracker.trackActionClipScrubStart(currentVideoInfo, VideoScreen.NORMAL)
            } else if (videoView!!.scrubbingIncrementSpeed == 0) {
                eventTracker.trackActionClipScrubComplete(currentVideoInfo, VideoScreen.NORMAL)
            }
        }
    }

    public fun pauseVideoBackground() {

        if (view == null) {
            return
        }

        // A silent pause, with no toast or controller, and only when no preroll is pending.
        if (adView!!.adManager?.hasRolled ?: true) {
            videoView!!.pause()
            adView!!.adManager?.mainVideoIsPaused()
            cancelCurrentToast()
            eventTracker.trackActionClipPause(currentVideoInfo, VideoScreen.NORMAL)
            eventTracker.trackStreamSenseEvent(StreamSenseEventType.PAUSE, videoView!!.currentPosition)
        }

        // The ad manager is stopped whether or not the main video was paused.
        adView!!.adManager?.onStop()

    }

    override fun getCurrentVideoScreen(): VideoScreen {
        // This player always reports the normal screen.
        return VideoScreen.NORMAL
    }

    override fun getVideoInfo(): NBCVideoInfo? {
        // Stays null until start() has resolved the feed and the item.
        return currentVideoInfo
    }
}
