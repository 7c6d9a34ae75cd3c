package com.cylara.activities

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.branch.BranchComponent
import com.cylara.composables.DockedAudioPlayerEvent
import com.cylara.composables.DockedAudioPlayerMetadata
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.listentab.ui.models.ListenTabState
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.composables.listentab.ui.models.TrackingType
import com.cylara.databinding.BentoMainBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.ListenFragment
import com.cylara.fragments.ShortsFragment
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.CuratorPreviewHelper
import com.cylara.utils.LiveAudioService
import com.cylara.utils.PopupUtils
import com.cylara.views.PipManager

/**
 * Routes deep links by host to tabs, shorts, items, playlists and fronts, and drives the docked
 * audio player. handlePlayerEvent turns player UI events into media-controller commands and
 * listen-tab view-model events, while the companion maps each listen-tab state to player, menu and
 * navigation changes. An open player means any player state except CLOSED and NOT_INITIALIZED, a
 * test repeated in several methods.
 */
open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {

    /**
     * Holds the error dialog only while it exists; showErrorAlert builds a new one only when this
     * is null, so at most one error dialog is shown at a time, and the pause hook sets it back to
     * null.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Read by routeDeepLink for video, playlist and section links, where it is combined with
     * fromNotification to form the argument given to reselectNavItem.
     */
    var externalLinkHandled: Boolean = false

    /**
     * The companion's setup methods reach the bottom navigation menu through this, so it must be
     * assigned before they run or access throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BentoMainBinding

    /**
     * Built on first use, so no PipManager exists until a tab or section link needs the overlay
     * hidden.
     */
    private val pipManager: PipManager by lazy { PipManager(application) }



    /**
     * The player is closed whatever showDialog is. The default message serves the empty-streams
     * case, while a stream marked NotAvailable passes the stream-specific message.
     */
    private fun unsupportedRegion(showDialog: Boolean, messageResource: Int = R.string.unsupported_region_error_message) {
        closeDockedPlayer()

        if (showDialog) {
            PopupUtils.showMessage(this,"",getString(messageResource))
        }

    }

    /**
     * Skips close for a player that is already closed or was never initialized.
     */
    private fun closeDockedPlayer() {
        val playerState = audioViewModel.playerState.value
        if (playerState != DockedAudioPlayerState.CLOSED &&
            playerState != DockedAudioPlayerState.NOT_INITIALIZED) {
            audioViewModel.close()
        }
    }

    /**
     * Does nothing when a dialog already exists, or when the player is not open and the Listen
     * screen is not in the main container.
     */
    private fun showErrorAlert() {
        if (alertDialog == null) {
            val playerState = audioViewModel.playerState.value
            val fragment = supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
            val isListenFragment = fragment != null
            val isPlayerOpen = playerState != DockedAudioPlayerState.CLOSED &&
                               playerState != DockedAudioPlayerState.NOT_INITIALIZED

            if (isPlayerOpen || isListenFragment) {
                // STOPPED then RETRY, in that order, leaves an open player in RETRY; when only the
                // Listen screen is showing, the player state is not touched.
                if (isPlayerOpen) {
                    audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
                    audioViewModel.emitState(DockedAudioPlayerState.RETRY)
                }

                val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.generic_listen_tab_error_title)
                    .setMessage(R.string.generic_listen_tab_error_message)
                    .setPositiveButton(R.string.generic_audio_stream_error_retry) { _, _ ->
                        val data = listenTabViewModel.uiState.value
                        val guideId = data?.activeStream?.guideId

                        // Retry reloads the active stream by guide id only for a Completed state
                        // with an active stream; any other state restarts fetching by stopping and
                        // then starting it, with TrackingType.NONE.
                        if (data is ListenTabState.Completed && guideId != null) {
                            audioViewModel.emitState(DockedAudioPlayerState.LOADING)
                            listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(guideId))
                        } else {
                            listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
                            listenTabViewModel.onEventReceived(ListenTabEvents.StartFetchingData(TrackingType.NONE))
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                        dialogInterface.cancel()
                    }
                    .create()

                // Drop the dialog reference once the activity pauses
                alertDialog = PopupUtils.attachToLifecycleEvent(builder, this, Lifecycle.Event.ON_PAUSE) {
                    alertDialog = null
                }

                alertDialog?.show()
                // The view-model error is cleared as soon as the dialog is shown, before the user
                // answers it.
                listenTabViewModel.clearError()
            }
        }
    }

    internal val isDockedPlayerActive: Boolean
        get() = audioViewModel.playerState.value != DockedAudioPlayerState.CLOSED &&
                audioViewModel.playerState.value != DockedAudioPlayerState.NOT_INITIALIZED

    /**
     * The host picks the route. For example, a link with host tab and path /shorts/abc123 gives
     * pathSegment "shorts/abc123", tabId "shorts" and shortsId "abc123", which opens
     * ShortsFragment when the shortsTab flag is on.
     */
    private fun routeDeepLink(uri: Uri, fallbackUrl: String?, isExternal: Boolean?, fromNotification: Boolean) {
        // Encoding '#' as %23 before parsing keeps it inside the path or query instead of starting
        // a URI fragment, which would cut it out of the path.
        val updatedUri = Uri.parse(uri.toString().replace("#", "%23"))
        val pathSegment = updatedUri.path?.removePrefix("/") ?: ""
        // When getQueryIfPreviewLink returns null, the id falls back to the path without its
        // leading slash, or "" when the link has no path; the second argument says whether the
        // host is tab.
        val itemId = CuratorPreviewHelper.getQueryIfPreviewLink(updatedUri, updatedUri.host == "tab") ?: pathSegment

        when (updatedUri.host) {
            "tab" -> {
                pipManager.hideOverlay()
                val tabId = pathSegment.substringBefore("/")
                // The "" default means a path without "shorts/" yields an empty id and skips the
                // first branch, e.g. "home" gives "" while "shorts/abc" gives "abc".
                val shortsId = pathSegment.substringAfter("shorts/", "")

                when {
                    // Both shorts branches need the shortsTab flag; with it off every tab link,
                    // shorts paths included, goes to routeTab.
                    ConfigManager.logAndGetFeatureValue(Features.shortsTab) && shortsId.isNotEmpty() -> {
                        // Deep link with specific shorts ID
                        selectNavItem(R.id.bottom_nav_shorts)
                        launchNavFragment(ShortsFragment(shortsId))
                    }
                    // Tests itemId, which can differ from the path when the helper returned a
                    // query value.
                    ConfigManager.logAndGetFeatureValue(Features.shortsTab) && itemId.endsWith("discover") -> {
                        routeDiscoverPopup()
                    }
                    else -> {
                        routeTab(tabId)
                    }
                }
            }
            "item" -> {
                loadItemById(itemId, fallbackUrl, true)
            }
            "story", "channel" -> {
                // If a deeplink includes a "url" parameter then it should be used to find the item
                val urlKey = updatedUri.queryParameterNames.singleOrNull { it.equals("url", ignoreCase = true) }
                val url = urlKey?.let { updatedUri.getQueryParameter(it) } ?: ""
                if(url.isNotEmpty()){
                    loadItemByUrl(url, isExternal, fromNotification)
                } else {
                    loadItemById(itemId, fallbackUrl, fromNotification)
                }
            }
            "video" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                // Item, video, slideshow and playlist-free links pass true as the last argument,
                // while story and channel pass fromNotification.
                loadItemById(itemId, fallbackUrl, true)
            }
            "slideshow" -> loadItemById(itemId, fallbackUrl, true)
            "playlist" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                // A missing or non-numeric start parameter gives 0.
                loadPlaylist(itemId, updatedUri.getQueryParameter("start")?.toIntOrNull() ?: 0)
            }
            "section" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                pipManager.hideOverlay()
                routeFront(itemId)
            }
            else -> {
                // Unknown hosts, and a link with no host, are only reported as nonfatal; nothing
                // is opened.
                crashManager.reportNonfatal(Throwable("Failed deeplink to route an alert to open the article"), "deepLinkToArticle")
            }
        }
    }

    private fun handleDockedPlayerCloseEvent() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_container)

        // Recheck live autoplay when the current fragment embeds live content
        if (currentFragment != null && fragmentContainsEmbedLive(currentFragment)) {
            checkLiveAutoPlayAndDisplayMode()
        }

        // Fetching stops only when the Listen screen is not showing; on that screen it carries on
        // after the player closes.
        if(currentFragment !is ListenFragment){
            listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
            eventBus.post(Unit)
        }

        // Notify model that featured podcast player has closed
        audioViewModel.guideId?.let {
            // A guide id containing "Podcast -" triggers the record; with a null podcastViewModel
            // nothing is recorded.
            if (it.contains("Podcast -")) {
                podcastViewModel?.recordFeaturedPodcastClosed()
            }
        }

        // The dismiss event is posted on every close, whichever screen is showing.
        eventBus.post(LiveAudioService.DismissNotificationEvent())
    }

    internal fun handlePlayerEvent(event: DockedAudioPlayerEvent) {
        NBCLog.i("DOCKED_AUDIO_PLAYER", "handlePlayerEvent(event: ${event::class.java.simpleName})")

        when (event) {
            is DockedAudioPlayerEvent.Select -> {
                // Selecting the player while a podcast is loaded does nothing; other audio asks
                // for the Listen screen through LaunchListenFragmentFromPlayer.
                if (audioViewModel.metadata?.isPodcast == true) return
                eventBus.post(LaunchListenFragmentFromPlayer)
            }
            is DockedAudioPlayerEvent.Close -> handleDockedPlayerCloseEvent()
            is DockedAudioPlayerEvent.Retry -> {
                // Without a guide id, Retry does nothing.
                audioViewModel.guideId?.let {
                    listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(it))
                }
            }
            is DockedAudioPlayerEvent.Cast -> {
                if (audioViewModel.metadata?.isStreamCastable == true) {
                    castAudio()
                } else {
                    PopupUtils.showMessage(this,"", getString(R.string.noncastable_stream_error_message))
                }
            }
            is DockedAudioPlayerEvent.Play -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Null when this activity has no media controller or the controller has no
                // playback state; that case falls into the first branch below.
                val playbackState = controller?.playbackState?.state

                // Without a state, or when stopped, errored or paused, play either a station or a podcast
                if (playbackState == null || playbackState == PlaybackStateCompat.STATE_STOPPED || playbackState == PlaybackStateCompat.STATE_ERROR || playbackState == PlaybackStateCompat.STATE_PAUSED) {
                    audioViewModel.guideId?.let {
                        if (audioViewModel.metadata?.isPodcast == true) {
                            val activeStream = listenTabViewModel.uiState.value?.activeStream
                            // Resume a paused podcast, otherwise start it
                            activeStream?.let { stream ->
                                if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                                    // controller is non-null here, since playbackState could only
                                    // be PAUSED if it was read from it.
                                    controller.transportControls.play()
                                    audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
                                } else {
                                    playPodcastAudio(stream)
                                }
                            }
                        } else {
                            listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(it))
                        }
                    }
                }
                if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    controller.transportControls.play()
                    audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
                }
            }
            is DockedAudioPlayerEvent.Stop -> {
                // No-op
            }
            is DockedAudioPlayerEvent.Pause -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Pause acts only while playing; in any other state neither the controller nor the
                // emitted state changes.
                if (controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    controller.transportControls.pause()
                    audioViewModel.emitState(DockedAudioPlayerState.PAUSED)
                }
            }
            is DockedAudioPlayerEvent.Rewind -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Position falls back to 0 when there is no controller or playback state.
                val currentPosition = controller?.playbackState?.position ?: 0L
                val currentStation = listenTabViewModel.uiState.value?.activeStream
                // Tracking runs before the seek, with an empty station name and null type when
                // there is no active stream.
                eventTracker.trackAudioPlayerEvents(AnalyticsAction.AUDIO_PLAYER_SEEK_BACK, currentStation?.station ?: "", currentStation?.type)
                eventTracker.trackActionAudioSeekBack()
                // Steps back 30000 ms clamped at zero: position 95000 seeks to 65000, position
                // 12000 seeks to 0.
                controller?.transportControls?.seekTo((currentPosition - 30000).coerceAtLeast(0L))
            }
            is DockedAudioPlayerEvent.SeekToEnd -> {
                val controller = MediaControllerCompat.getMediaController(this)
                controller?.metadata?.let {
                    it.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                    // Uses Int.MAX_VALUE milliseconds as the target; nothing happens when the
                    // controller or its metadata is null.
                    controller.transportControls.seekTo(Int.MAX_VALUE.toLong())
                }
            }
        }
    }

    /**
     * Posted on the event bus when the player is selected for non-podcast audio.
     */
    object LaunchListenFragmentFromPlayer

    companion object{

        /**
         * Completed shows the Live item, starts podcast updates, then reattaches or plays a
         * stream; Offline closes the player; EmptyStreams hides Live, leaves the Listen screen for
         * home and closes the player; other states are ignored.
         */
        private fun setupDockedAudioPlayerState(mainActivity: MainActivity, currentState: ListenTabState?) {
            when (currentState) {
                is ListenTabState.Completed -> {
                    if (!mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible) {
                        mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible = true
                    }

                    // Start podcast updates
                    mainActivity.podcastViewModel?.startUpdates()

                    val currentGuideId = mainActivity.audioViewModel.guideId
                    // Reattaching is chosen when a guide id is already held but the new state has
                    // no active stream; the current controller state, or null without a
                    // controller, is passed along.
                    if (currentGuideId != null && currentState.activeStream == null) {
                        // Reattach the stream that was playing before
                        val playbackState = MediaControllerCompat.getMediaController(mainActivity)?.playbackState?.state
                        mainActivity.attachStream(currentGuideId, playbackState)
                    } else {
                        val activeStream = currentState.activeStream
                        if (activeStream == null) {
                            // No active stream. Do nothing.
                        } else if (!activeStream.isPodcast && activeStream.state == StreamState.NotAvailable) {
                            mainActivity.unsupportedRegion(true, R.string.unsupported_stream_error_message)
                        } else {
                            mainActivity.playLiveAudio(activeStream)
                            // The guide id is stored after playback starts, so later Retry, Play
                            // and close events use this stream.
                            mainActivity.audioViewModel.guideId = activeStream.guideId
                        }
                    }
                }
                is ListenTabState.Offline -> {
                    mainActivity.closeDockedPlayer()
                }
                is ListenTabState.EmptyStreams -> {
                    // Stop fetching data
                    mainActivity.listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
                    mainActivity.eventBus.post(Unit)
                    mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible = false

                    val currentFragment = mainActivity.supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
                    // Only when the Listen screen is showing are both the home menu item and the
                    // home fragment selected.
                    if (currentFragment != null) {
                        mainActivity.selectNavItem(R.id.bottom_nav_home)
                        mainActivity.selectNavFragmentById(R.id.bottom_nav_home)
                    }
                    val playbackState = MediaControllerCompat.getMediaController(mainActivity)?.playbackState?.state
                    // The region dialog appears when the Listen screen was showing or playback
                    // counts as active; the player is closed either way.
                    val isActive = (currentFragment != null || mainActivity.isActiveState(playbackState))
                    mainActivity.unsupportedRegion(isActive)
                }
                else -> Unit
            }
        }

        /**
         * A null stream changes nothing. Otherwise the player shows LOADING with metadata where
         * missing title and station become "", a null isCastable counts as false, and the last
         * value falls back from program tease to background to "".
         */
        private fun setupDockedAudioPlayerStream(mainActivity: MainActivity, selectedStream: Stream?) {
            selectedStream?.let { stream ->
                mainActivity.audioViewModel.emitState(DockedAudioPlayerState.LOADING)
                mainActivity.audioViewModel.updateMetadata(DockedAudioPlayerMetadata(stream.program?.title ?: "", stream.station ?: "", stream.isCastable == true, stream.isPodcast, stream.program?.tease ?: stream.background ?: ""))
            }
        }
    }
}
