/*
 * Shows a live audio screen: it loads the live page data, fills in titles, logos and a background
 * image, and controls playback of LiveAudioService through a media browser connection. The browser
 * is created in onCreate, connected in onStart and disconnected in onStop. Once it connects, a
 * controller is set on the activity, and its callback redraws the screen when playback stops or
 * starts. updateUI is the shared drawing step, called from the data load, the connection and that
 * callback. It needs a network connection and a controller on the activity before it does more
 * than show the network state.
 */
package com.cylara.fragments

import android.content.ComponentName
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton

import com.bumptech.glide.Glide
import com.cylara.R
import com.cylara.image.NBCImageView
import com.cylara.image.glideAIMSRequest
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.LiveResponse
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper
import com.cylara.utils.LiveAudioService
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.doOnGlobalLayout

import java.util.Locale

import rx.android.schedulers.AndroidSchedulers

class LiveFragment : NBCFragment() {
    /**
     * Created once in onCreate and reused across start/stop cycles; connectionCallbacks turn its
     * session token into the activity's controller.
     */
    private lateinit var mediaBrowser: MediaBrowserCompat
    private val apiManager = AppModule.apiManager
    private val HEADER_TEXT = "LIVE AUDIO"
    private val TAG = "LiveAudio"
    private val castManager = AppModule.castManager

    /**
     * The last loaded response, null until refreshContent succeeds, so every read goes through
     * safe calls.
     */
    private var audioData: LiveResponse? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component pairs the host activity with LiveAudioService, so the fragment must
        // already be attached here or the elvis throws.
        mediaBrowser = MediaBrowserCompat(activity, ComponentName(activity
                ?: throw NullPointerException(),
                LiveAudioService::class.java), connectionCallbacks, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Paired with disconnect in onStop; the result arrives later through connectionCallbacks,
        // not here.
        mediaBrowser.connect()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering first stops a stopped fragment from redrawing on playback changes; the
        // controller itself stays set on the activity.
        if (MediaControllerCompat.getMediaController(activity
                        ?: throw NullPointerException()) != null) {
            (MediaControllerCompat.getMediaController(activity
                    ?: throw NullPointerException())).unregisterCallback(mediaControllerCompatCallback)
        }
        mediaBrowser.disconnect()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //Reload the background image once the new layout has been laid out
        requireView().findViewById<NBCImageView>(R.id.backgroundImage).doOnGlobalLayout({
            setBackgroundImage()
        })
    }

    /**
     * Offline, it shows the network layout and stops. With no controller on the activity yet it
     * returns before touching texts, and onConnected calls it again later.
     */
    private fun updateUI() {
        setLoadingUI(false)
        //If no network available show network error page
        if (!connectivityHelper.isConnected(activity)) {
            setNetworkStateLayout(true)
            return
        } else if (MediaControllerCompat.getMediaController(requireActivity()) == null) return
        else {
            setNetworkStateLayout(false)
        }
        // A missing URL becomes an empty string; the click handler then skips playFromUri but
        // still sends the listen event.
        var streamUrl = audioData?.liveAudio?.streamUrl
        if (streamUrl == null) streamUrl = ""
        val uri = Uri.parse(streamUrl)
        // The listener is replaced on every call and captures this call's uri. A tap plays when
        // the state is null, none or stopped, stops when playing, and does nothing in any other
        // state.
        requireView().findViewById<View>(R.id.control).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val state = MediaControllerCompat.getMediaController(requireActivity()).playbackState
                if (state == null || state.state == PlaybackStateCompat.STATE_NONE || state.state == PlaybackStateCompat.STATE_STOPPED) {
                    if (uri.toString().isNotEmpty()) MediaControllerCompat.getMediaController(requireActivity()).transportControls.playFromUri(uri, null)
                    ApptentiveHelper.engage(activity, ApptentiveEvent.LISTEN_AUDIO)
                } else if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController(requireActivity()).transportControls.stop()
                    ApptentiveHelper.engage(activity, ApptentiveEvent.LISTEN_AUDIO_STOP)
                }
            }
        })
        // Any non-null state other than stopped, including none, shows the playing panel.
        setPlaybackUI(MediaControllerCompat.getMediaController(requireActivity()).playbackState != null && MediaControllerCompat.getMediaController(requireActivity()).playbackState.state != PlaybackStateCompat.STATE_STOPPED)

        // Schedule entry 0 fills the title and entry 1 the up-next title. Locale.US keeps the
        // upper-casing independent of the device language, and a null entry or title sets the text
        // to null.
        audioData?.schedule?.let {
            if (it.isNotEmpty()) requireView().findViewById<TextView>(R.id.title).text = it[0]?.title?.toUpperCase(Locale.US)
            if (it.size > 1) requireView().findViewById<TextView>(R.id.up_next_title).text = it[1]?.title?.toUpperCase(Locale.US)
        }
        //Fall back to the live audio title when the schedule gives no current program
        val title = requireView().findViewById<AppCompatTextView>(R.id.title)
        // Texts are never cleared between calls, so an empty schedule keeps the previous title
        // unless it is empty, in which case the liveAudio title is used.
        if (title.text == null || title.text.isEmpty()) requireView().findViewById<TextView>(R.id.title).text = audioData?.liveAudio?.title

        val upNext = requireView().findViewById<AppCompatTextView>(R.id.up_next_title)
        // The label is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (upNext.text == null || upNext.text.isEmpty()) requireView().findViewById<TextView>(R.id.up_next_label).visibility = View.INVISIBLE
        else requireView().findViewById<TextView>(R.id.up_next_label).visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val headerLayout = view.findViewById<View>(R.id.header_layout)
        headerLayout.findViewById<AppCompatTextView>(R.id.itemview_text).run {
            text = HEADER_TEXT
            setTextColor(ContextCompat.getColor(context, R.color.frag_live_header))
        }
        // Without cast support the button is removed from the layout instead of being tied to the
        // cast manager.
        if (castManager.isCastSupported) {
            castManager.associateWithButton(view.findViewById<MediaRouteButton>(R.id.cast_button))
        }else{
            view.findViewById<MediaRouteButton>(R.id.cast_button).visibility = View.GONE
        }
        headerLayout.applyStatusBarInsetPadding()
    }

    override fun onResume() {
        super.onResume()
        // When analytics were stored by an earlier load the page is tracked at once; on the first
        // load refreshContent tracks it instead.
        getAnalytics()?.also {
            eventTracker.trackPage(it.mparticle, it.adobe)
        }
        refreshContent()
    }

    override fun refreshContent() {
        // Results are handled on the main thread because they update views.
        // untilPauseOrSaveInstance ends the subscription on pause, so each resume starts a new
        // load.
        val subscription = apiManager.loadLivePage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReportErrorObserver("LiveFragment:refreshContent") {
                    audioData = it?.response
                    // Checked before analytics is assigned on the next line, so the first load
                    // tracks the page once from the response.
                    if (getAnalytics() == null) eventTracker.trackPage(audioData?.tracking?.mparticle, audioData?.tracking?.adobe)

                    analytics = audioData?.tracking
                    // Inside this block, audioData names the liveAudio object, not the response. A
                    // response without liveAudio is stored, but the logos, background and rest of
                    // the screen are not updated.
                    audioData?.liveAudio?.let {audioData->
                        Glide.with(requireView().findViewById<NBCImageView>(R.id.providedByLogo).context)
                                .load(audioData.providerImage)
                                .into(requireView().findViewById<NBCImageView>(R.id.providedByLogo))
                        Glide.with(requireView().findViewById<NBCImageView>(R.id.brandingLogo).context)
                                .load(audioData.brandImage)
                                .into(requireView().findViewById<NBCImageView>(R.id.brandingLogo))
                        setBackgroundImage()
                        updateUI()
                    }
                })
        untilPauseOrSaveInstance(subscription)
    }

    /**
     * Exactly one of the playing and idle panels is visible at a time.
     */
    private fun setPlaybackUI(show: Boolean) {
        if (show) {
            requireView().findViewById<ConstraintLayout>(R.id.playing_layout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.idle_layout).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.playing_layout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.idle_layout).visibility = View.VISIBLE
        }
    }

    /**
     * The progress bar takes the place of the play/stop icon, so one of the two is always shown.
     */
    private fun setLoadingUI(show: Boolean) {
        if (show) {
            requireView().findViewById<ImageView>(R.id.play_stop).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.play_stop).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.loading_progress).visibility = View.GONE
        }
    }

    /**
     * For example, if the first schedule entry has an empty teaseImage, fullScreenImage is used;
     * if that is null too, the request is made with null.
     */
    private fun setBackgroundImage() {
        var teaseImage: String? = null
        //Priority to teaseimage, if that is nullish, fullscreenimage
        //If that does not exist, do not have any image
        audioData?.schedule?.firstOrNull()?.teaseImage?.let {
            if (it.isNotEmpty()) teaseImage = it
        }
        //if we did not get it from schedule, put it from fullscreenimage
        if(teaseImage.isNullOrEmpty()){
            teaseImage = audioData?.liveAudio?.fullScreenImage
        }

        requireView().findViewById<NBCImageView>(R.id.backgroundImage)
                .glideAIMSRequest(teaseImage)
                .into(requireView().findViewById<NBCImageView>(R.id.backgroundImage))
    }

    /**
     * Set up on the controller in onConnected and removed in onStop.
     */
    private val mediaControllerCompatCallback = object : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            if (state == null) return
            NBCLog.v(TAG, state.toString())


            //Refresh the UI when playback stops or starts playing
            when (state.state) {
                PlaybackStateCompat.STATE_STOPPED -> {
                    updateUI()
                }
                PlaybackStateCompat.STATE_PLAYING -> {
                    updateUI()
                }
            }
        }
    }

    private val connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            super.onConnected()
            NBCLog.v(TAG, "mediaBrowser connected")
            try {
                // The session token exists only after the connection is made. The callback is
                // registered before the controller is set on the activity, so it is already active
                // when updateUI first finds the controller.
                val mediaController = MediaControllerCompat(activity, mediaBrowser.sessionToken)
                mediaController.registerCallback(mediaControllerCompatCallback)
                if (activity != null) MediaControllerCompat.setMediaController(activity
                        ?: throw NullPointerException(), mediaController)
                else throw NullPointerException()
                updateUI()
            } catch (e: RemoteException) {
                // Only printed; without a controller, updateUI keeps returning early.
                e.printStackTrace()
            }

        }

        // Only logged: no controller is set, so the screen stays in its initial state.
        override fun onConnectionFailed() {
            super.onConnectionFailed()
            NBCLog.v(TAG, "mediaBrowser onConnectionFailed")
        }
    }

    override fun resetFrag() {

    }

    /**
     * Handles the service's state-change event. States 3 and 2 show the spinner, and any other
     * value hides it. Every state except stopped shows the playing panel.
     */
    fun onEventMainThread(event: LiveAudioService.StateChangedEvent) {
        val state = event.playbackState
        if (state == 3 || state == 2) setLoadingUI(true)
        else setLoadingUI(false)
        setPlaybackUI(state != PlaybackStateCompat.STATE_STOPPED)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
