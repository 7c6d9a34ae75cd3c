/*
 * Shows a swipeable pager of video pages and keeps it in step with a cast device. The video, host
 * and playlist ids live in the arguments bundle, and prepareVideos reads them to build an
 * NBCVideoInfo list, either from the host story's nested video media items or from the playlist
 * section's video stories. On the main thread that list replaces currentVideos and the
 * VideoPagerAdapter, and the page whose id matches videoId is selected and played. Lifecycle calls
 * are forwarded to the adapter, pageListener advances to the next page when a video ends, and cast
 * callbacks push the local video to the device or reload to match it.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.cast.MediaStatus
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.model.utils.deepFindMediaItems
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappcommon.video.VideoPlayer
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.VideoPagerAdapter
import com.brarelia.newsappui.injection.D
import com.brarelia.newsappui.views.MobileFreewheelAdView
import com.brarelia.newsappui.views.VideoPageView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Reports playback time for VideoPlayer from the pager's primary page, and receives CastManager
 * callbacks between onViewCreated and onDestroyView.
 */
open class VideoPlayerFragment : NBCFragment(), CastManager.Listener, VideoPlayer {
    private lateinit var videoPager: ViewPager

    private val apiManager = D.I().apiManager
    private val castManager = D.I().castManager

    protected lateinit var freewheelAdView: MobileFreewheelAdView
        private set
    /**
     * True between onStart and onStop; setVideo and onMetadataChange trigger a reload only while
     * it is true.
     */
    var isStarted = false
        private set
    /**
     * The load in flight. It is unsubscribed before each new load and in onDestroyView, so a late
     * result cannot replace the adapter.
     */
    private var loadingSubscription: Subscription? = null

    private val ARGS_VIDEO_ID = "videoId"
    private val ARGS_HOST_ID = "hostId"
    private val ARGS_PLAYLIST_ID = "playlistId"

    // returns an empty string if absent
    private val videoId: String
        get() = arguments!!.getString(ARGS_VIDEO_ID, "")

    private val hostId: String
        get() = arguments!!.getString(ARGS_HOST_ID, "")

    private val playlistId: String
        get() = arguments!!.getString(ARGS_PLAYLIST_ID, "")

    /**
     * Clears the playlist id, so prepareVideos takes the host branch when hostId is non-empty and
     * differs from videoId.
     */
    fun setVideoWithHost(videoId: String, hostId: String) {
        arguments!!.putString(ARGS_HOST_ID, hostId)
        arguments!!.putString(ARGS_PLAYLIST_ID, "")
        setVideo(videoId)
    }

    /**
     * Clears the host id, so prepareVideos loads the playlist section's stories.
     */
    fun setVideoWithPlaylist(videoId: String, playlistId: String) {
        arguments!!.putString(ARGS_PLAYLIST_ID, playlistId)
        arguments!!.putString(ARGS_HOST_ID, "")
        setVideo(videoId)
    }

    /**
     * When stopped, the id is only stored and is used by the next load.
     */
    private fun setVideo(videoId: String) {
        arguments!!.putString(ARGS_VIDEO_ID, videoId)
        if (isStarted) {
            prepareVideos()
        }
    }

    /**
     * The last list loaded; playVideo searches it by id, and launchCurrentVideoOnRemote sends it
     * with the pager index.
     */
    var currentVideos = emptyList<NBCVideoInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videoPager = view.findViewById(R.id.video_pager) as ViewPager
        freewheelAdView = view.findViewById(R.id.ad) as MobileFreewheelAdView

        freewheelAdView.registerLifecycle(lifecycleObservable)

        view.findViewById<View>(R.id.close).setOnClickListener {
            getNbcActivity().hideTopPane()
        }

        // While the cast device is playing, no local load starts here; syncWithCast in onStart
        // decides what to load from the cast ids.
        if (!castManager.isPlaying) {
            prepareVideos()
        }
        eventTracker.setupHeartbeat(this)
        castManager.addListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cancels any pending load before the pager's pages are torn down.
        loadingSubscription?.unsubscribe()
        (videoPager.adapter as? VideoPagerAdapter)?.onDestroy()
        castManager.removeListener(this)
    }

    val pageListener = object : VideoPageView.Listener {
        override fun onVideoCompleted(videoPageView: VideoPageView) {
            // Example: on page 3 of 5, next is 4 and that page starts as continuous play; on page
            // 4, next is 5, which equals count, so playback stops there.
            val next = videoPager.currentItem + 1
            if (next < videoPager.adapter!!.count) {
                videoPager.setCurrentItem(next, true)
                primaryAdapterItem?.playVideo(VideoInitiate.CONTINUOUS)
            }
        }
    }

    /**
     * Returns 0 when no adapter or primary page exists yet.
     */
    override fun getCurrentVideoPlaybackTimeMillis(): Long = primaryAdapterItem?.getPlaybackTimeMillis() ?: 0L

    override fun onStart() {
        super.onStart()
        isStarted = true
        // catch up with whatever the cast device is currently showing
        syncWithCast(castManager.currentItemId, castManager.currentPlaylistId, castManager.currentHostId)
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
        // Pauses the visible page before the adapter gets onStop.
        primaryAdapterItem?.pauseVideo()
        (videoPager.adapter as? VideoPagerAdapter)?.onStop()

    }

    override fun onResume() {
        super.onResume()
        (videoPager.adapter as? VideoPagerAdapter)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        (videoPager.adapter as? VideoPagerAdapter)?.onPause()
    }

    fun prepareVideos() {
        loadingSubscription?.unsubscribe()

        loadingSubscription =
                (if (hostId.isNotEmpty() && hostId != videoId) {
                    // Host branch: takes every video item nested anywhere in the host's media
                    // list, with no playlist id, title or group; a missing item or media list
                    // yields null.
                    modelStore.getContent(hostId)
                            .map { it?.mediaList?.deepFindMediaItems()?.filter { it.type == NewsItem.Type.Video } }
                            .map { it?.map { NBCVideoInfo(it, null, null, null) } }
                } else {
                    // Playlist branch: first makes sure the video's item is available, then takes
                    // the section's stories including that video, keeps only videos and tags each
                    // with the feed's analytics id, title and group, which are null when the feed
                    // is missing.
                    apiManager.getNewsItemIfNotLocal(videoId)
                            .flatMap { modelStore.storiesForSectionIdIncludingStory(playlistId, videoId) }
                            .map { it.filter { it.type == NewsItem.Type.Video } }
                            .flatMap { newsItems ->
                                modelStore.feedById(playlistId)
                                        .map { feed ->
                                            newsItems.map { newsItem ->
                                                NBCVideoInfo(newsItem,
                                                        feed?.analyticsPlaylistId,
                                                        feed?.title,
                                                        feed?.group)
                                            }
                                        }
                            }
                })
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(LogAndReturnNull("playVideoInPlaylist:$videoId in $playlistId"))
                        .subscribe { videoList ->
                            if (videoList != null) {
                                // Reached only with a non-null list; onErrorReturn logs an error
                                // and maps it to null, which leaves the previous list and adapter
                                // in place.
                                currentVideos = videoList
                                videoPager.adapter = VideoPagerAdapter(videoList, playlistId, freewheelAdView, pageListener, this)
                                playVideo()
                            }
                        }
    }

    private fun playVideo() {
        // The index is -1 when videoId is not in the list, and the pager then stays on its current
        // page.
        val index = currentVideos.indexOfFirst { it.videoItem.id == videoId }

        if (index >= 0) {
            videoPager.setCurrentItem(index, true)
        }

        // Posted so that the play call runs after the page change is queued, and it then plays
        // whichever page is primary at that point.
        videoPager.post {
            primaryAdapterItem?.playVideo()
        }
    }

    protected val primaryAdapterItem: VideoPageView?
        get() = (videoPager.adapter as? VideoPagerAdapter)?.primaryItem

    fun launchCurrentVideoOnRemote() {
        val index = videoPager.currentItem
        // Example: on page 2 at 30000 ms, the cast device gets the whole list with index 2 and
        // position 30000; with no primary page it starts at 0.
        val playbackTime = primaryAdapterItem?.getPlaybackTimeMillis() ?: 0L
        castManager.launchVideoOnRemote(currentVideos, playlistId, hostId, index, playbackTime)
    }

    // --------------------------------------------------------------------------------------------
    // Cast Listener
    // --------------------------------------------------------------------------------------------

    override fun onConnected() {
        // launch the current video on the cast device when it isn't playing and holds a
        // different playlist or host
        if (!castManager.isPlaying &&
                (castManager.currentPlaylistId != playlistId ||
                        castManager.currentHostId != hostId)) {
            launchCurrentVideoOnRemote()
        }
    }

    /**
     * Nothing to do on disconnect; local playback is left as it is.
     */
    override fun onDisconnected() {}

    override fun onMediaStatusChange(status: MediaStatus) {
    }

    override fun onMetadataChange(videoId: String, playlistId: String, hostId: String) {
        if (isStarted) {
            syncWithCast(videoId, playlistId, hostId)
        }
    }

    // switches to the video reported by the cast device.
    private fun syncWithCast(videoId: String?, playlistId: String?, hostId: String?) {
        // Posted because this runs from onStart and from cast callbacks, and the ids are touched
        // only on the main thread's queue.
        videoPager.post {
            // The ids here are compared with non-null strings, so a null cast id never matches and
            // falls through to the other branches.
            if (playlistId == this.playlistId && hostId == this.hostId) {
                arguments!!.putString(ARGS_VIDEO_ID, videoId)
                // same playlist and host: reload and move to the reported video
                prepareVideos()
            } else if (!videoId.isNullOrEmpty() && !playlistId.isNullOrEmpty()) {
                // A different source: this switches to the cast's playlist, and setVideo reloads
                // only while the fragment is started.
                setVideoWithPlaylist(videoId!!, playlistId!!)
            } else if (!videoId.isNullOrEmpty() && !hostId.isNullOrEmpty()) {
                // Used only when the cast reports no playlist but does report a host; if both ids
                // are empty, nothing changes.
                setVideoWithHost(videoId!!, hostId!!)
            }
        }
    }
}
