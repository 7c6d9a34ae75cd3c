/*
 * Drives the listen tab: it loads sections of live streams through StreamResolver on
 * workerDispatcher, publishes the result as ListenTabState through uiState, and marks which stream
 * is playing by rebuilding copies of the sections. UI events enter through onEventReceived.
 * Periodic refreshes come from an NBCTimer that calls fetchStreams. A network callback switches
 * the tab to Offline and restarts fetching when the network returns. Every state change goes
 * through updateState, which posts the new value, so a read of uiState.value right after an update
 * can still see the old state. Failures are not written into uiState; they are posted to a
 * separate error LiveData.
 */
package com.cylara.composables.listentab.ui

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.chromecast.CastManager
import com.cylara.composables.listentab.data.TuneInReportingRepository
import com.cylara.composables.listentab.data.TuneResult
import com.cylara.composables.listentab.data.domain.StreamResolver
import com.cylara.composables.listentab.ui.models.ListenTabError
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.listentab.ui.models.ListenTabState
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.composables.listentab.ui.models.StreamType
import com.cylara.composables.listentab.ui.models.TrackingType
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.Config
import com.cylara.utils.NBCTimer
import com.cylara.utils.getUpdateInterval
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * tuneInConfig is not kept as a field. It is used only to work out the timer interval, and it may
 * be null when no TuneIn config is present.
 */
class ListenTabViewModel(
    private val streamResolver: StreamResolver,
    private val workerDispatcher: CoroutineDispatcher,
    private val eventTracker: AnalyticsEventTracker,
    private val tuneInReportingRepository: TuneInReportingRepository,
    private val castManager: CastManager,
    tuneInConfig: Config.TuneIn?
) : ViewModel() {
    /**
     * Holds no value until the first update, and updateState treats that missing value as
     * ListenTabState.Init.
     */
    private val _uiState: MutableLiveData<ListenTabState> = MutableLiveData()
    val uiState: LiveData<ListenTabState> = _uiState

    /**
     * Stops a second StartFetchingData from starting the timer again or fetching twice. Only
     * stopUpdates sets it back to false.
     */
    private var updatesStarted = false
    /**
     * Records a landing-tracking request that arrived before any Completed data existed.
     * fetchStreams consumes it the first time it produces non-empty sections.
     */
    private var trackLanding = false

    /**
     * Holds the inner coroutine of the latest fetchStreams call, so a new fetch or stopUpdates can
     * cancel a fetch that is still running.
     */
    private var streamsJob: Job? = null
    private var mediaUrlsJob: Job? = null

    private val _currentStream = MutableLiveData<Stream?>(null)
    val currentStream: LiveData<Stream?> = _currentStream

    private val _error = MutableLiveData<ListenTabError?>(null)
    val error: LiveData<ListenTabError?> = _error

    /**
     * Uses postValue, so the error is reset asynchronously and observers may still see the old
     * error for a moment.
     */
    fun clearError() { _error.postValue(null) }

    /**
     * On each tick the timer calls fetchStreams. The interval comes from getUpdateInterval using
     * scheduleUpdateMinutes, which is null when no config exists, with 1 passed as the second
     * argument.
     */
    private val timer = NBCTimer(
        "ListenTabLastUpdateTime",
        getUpdateInterval(tuneInConfig?.scheduleUpdateMinutes, 1),
        ::fetchStreams
    )

    /**
     * Cancels both the running fetch and the timer. Clearing updatesStarted lets the next
     * StartFetchingData go through the whole start path again.
     */
    private fun stopUpdates() {
        streamsJob?.cancel()
        timer.cancel()

        updatesStarted = false
    }

    /**
     * Example: LANDING arrives while the state is Loading, so trackLanding becomes true. Later a
     * fetch with non-empty data tracks the page once and clears the flag. TrackingType.NONE never
     * sets the flag and never clears one already set.
     */
    private fun startUpdates(tracking: TrackingType) {
        val currentUiState = uiState.value
        //If data is already loaded when the user lands, landing is tracked right away;
        //otherwise it is tracked once the data arrives
        if (currentUiState is ListenTabState.Completed && tracking == TrackingType.LANDING) {
            trackLanding(currentUiState.analytics)
        } else {
            trackLanding = trackLanding || tracking == TrackingType.LANDING
        }

        if (!updatesStarted) {
            updatesStarted = true

            // With no Completed data yet, it fetches at once and then starts the timer. With data
            // already loaded, it calls timer.update() and does not fetch immediately.
            if (uiState.value !is ListenTabState.Completed) {
                //start immediately if there is no data
                this.fetchStreams()

                //start timer
                timer.start()
            } else {
                //resume
                timer.update()
            }
        }
    }

    /**
     * Every UI event goes through here. Each branch hands off to one private method.
     */
    fun onEventReceived(event: ListenTabEvents) {
        NBCLog.v("DOCKED_AUDIO_PLAYER", "onEventReceived(event: ${event.javaClass.simpleName})")
        when (event) {
            is ListenTabEvents.LoadStream -> loadStream(event.streamToLoad)
            is ListenTabEvents.ShowFeaturedPodcast -> showFeaturedPodcast(event.podcast)
            is ListenTabEvents.PauseStream -> stopStream(false)
            is ListenTabEvents.StopStream -> stopStream(true)
            is ListenTabEvents.StartFetchingData -> startUpdates(event.trackingType)
            is ListenTabEvents.StopFetchingData -> stopUpdates()
            is ListenTabEvents.LoadStreamBy -> loadByGuideId(event.guideId)
            is ListenTabEvents.AttachStream -> attachStream(event.guideId, event.playing)
            is ListenTabEvents.FetchData -> fetchData()
        }
    }

    /**
     * Runs a single fetch only while periodic updates are off, so it never runs a second request
     * alongside the timer.
     */
    private fun fetchData() {
        if (!updatesStarted) fetchStreams()
    }

    /**
     * Searches every section for the first non-null stream with the given guideId. It does nothing
     * if the state is not Completed or no stream matches.
     */
    private fun loadByGuideId(guideId: String) {
        (uiState.value as? ListenTabState.Completed)?.let { state ->
            val stream = state.liveSections
                .flatMap { section -> section.streams.filterNotNull() }
                .firstOrNull { it.guideId == guideId }
                ?: return

            this.loadStream(stream)
        }
    }

    private fun trackLanding(analytics: Analytics?) {
        eventTracker.trackPageAnalytics(analytics)
    }

    /**
     * Marks a stream as playing or paused without resolving media URLs. When playing is false, the
     * sections stay as they are, but activeStream still becomes a Live(false) copy. It returns
     * quietly when the guideId is not found.
     */
    private fun attachStream(guideId: String, playing: Boolean) {
        (uiState.value as? ListenTabState.Completed)?.let { state ->
            val allStreams = state.liveSections.flatMap { it.streams.filterNotNull() }
            val streamToPlay =
                allStreams.firstOrNull { it.guideId == guideId }
                    ?: return
            val playingStream = setPlayingState(streamToPlay, playing)

            val copySections = state.liveSections.map { section ->
                //simulate stream play
                val streams = section.streams.filterNotNull().let { list ->
                    if (playing) {
                        // Only the stream whose guideId equals playingStream's is set to
                        // Live(true); every other available stream becomes Live(false).
                        playStream(list, playingStream)
                    } else {
                        list
                    }
                }
                section.copy(streams = streams)
            }

            updateState {
                // activeGuideId is set to the guideId of the stream that was active before this
                // call, not to the new one.
                state.copy(liveSections = copySections, activeStream = playingStream, activeGuideId = state.activeStream?.guideId)
            }
        }
    }

    /**
     * Cancels any URL request still in flight first, so a late response does not mark a stream as
     * playing after a pause or stop.
     */
    private fun stopStream(clearActiveStream: Boolean) {
        mediaUrlsJob?.cancel()

        (uiState.value as? ListenTabState.Completed)?.let { state ->
            val copySections = state.liveSections.map { section ->
                //stop simulation
                val streams = section.streams.filterNotNull().map { stream ->
                    setPlayingState(stream, isPlaying = false)
                }
                section.copy(streams = streams)
            }

            // Only StopStream clears currentStream. PauseStream keeps it, together with a paused
            // activeStream.
            if (clearActiveStream) _currentStream.postValue(null)

            // The sections come from the state captured above, while activeStream is read from the
            // state passed in by updateState.
            updateState { current ->
                state.copy(
                    liveSections = copySections,
                    activeStream = if (clearActiveStream) null else current.activeStream?.let { active ->
                        setPlayingState(active, isPlaying = false)
                    },
                    activeGuideId = null
                )
            }
        }
    }

    /**
     * Order matters. A stream without a guideId is ignored completely. Otherwise it becomes
     * currentStream before the cast check, so even a non-castable stream is published before
     * NonCastableStreamError is posted. Without Completed data, nothing is fetched.
     */
    private fun loadStream(streamToLoad: Stream) {
        val currentUiState = uiState.value as? ListenTabState.Completed
        val guideId = streamToLoad.guideId ?: return
        _currentStream.postValue(streamToLoad)

        //Report an error if casting is connected and the stream is not castable
        if(castManager.isConnected) {
            if (streamToLoad.isCastable != true) {
                _error.postValue(ListenTabError.NonCastableStreamError)
                return
            }
        }

        if (currentUiState == null) return

        when {
            //Check to see whether current active stream (if there is one) is the same as the new
            currentUiState.activeStream?.guideId == guideId && currentUiState.activeStream?.state == StreamState.LIVE -> return
            streamToLoad.state == StreamState.NotAvailable -> return
        }
        //Cancel any pending url request for a previously requested stream
        mediaUrlsJob?.cancel()

        // The outer coroutine only starts the inner one. mediaUrlsJob is assigned once the outer
        // coroutine runs, not when launch returns.
        viewModelScope.launch {
            mediaUrlsJob = viewModelScope.launch {
                try {
                    //Load the urls and transform the list of Stream so the one
                    //requested is playing
                    val Urls =
                        withContext(workerDispatcher) {
                            // URL resolution runs on workerDispatcher. Any exception it throws is
                            // handled by the catch below.
                            streamResolver.fetchUrls(guideId)
                        }

                    //Set current playing stream
                    var promotedStream: Stream? = null
                    // The sections are rebuilt from the latest Completed state, so a refresh that
                    // landed meanwhile is kept. Only the stream with the requested guideId becomes
                    // Live(true); every other stream becomes Live(false).
                    val current = uiState.value as? ListenTabState.Completed ?: currentUiState
                    val sections = current.liveSections.map { section ->
                        section.copy(
                            streams = section.streams.filterNotNull().map { stream ->
                                if (stream.guideId == guideId) {
                                    setPlayingState(stream, isPlaying = true).also {
                                        promotedStream = it
                                    }
                                } else {
                                    setPlayingState(stream, isPlaying = false)
                                }
                            }
                        )
                    }

                    //Set the first available media url on the playing stream
                    updateState {
                        // firstNotNullOf picks the first non-null URL, so [null, a, b] gives a. An
                        // empty or all-null list throws NoSuchElementException, which leads to the
                        // failure path below. If no section holds the stream, promotedStream stays
                        // null and activeStream becomes null.
                        current.copy(
                            liveSections = sections,
                            activeStream = promotedStream?.copy(streamUrl = Urls.firstNotNullOf { it }),
                            activeGuideId = current.activeStream?.guideId
                        )
                    }

                } catch (e: CancellationException) {
                    //cancellation must reach the coroutine machinery
                    throw e
                } catch (e: Throwable) {
                    // Every other Throwable is caught here. The CancellationException raised
                    // when stopStream or a later loadStream cancels mediaUrlsJob is rethrown above.
                    val message = e.message ?: "API Exception"
                    NBCLog.e(ListenTabViewModel::class.simpleName.toString(), message, e)
                    NBCLog.e(
                        "DOCKED_AUDIO_PLAYER",
                        "Error occured with loadStream(guideId=$guideId): ${e.message}",
                        e
                    )
                    AppModule.crashManager.log("Error occured with loadStream(guideId=$guideId): ${e.message}")
                    // Reports FAILURE for this guideId through the reporting repository before the
                    // error is posted for the UI.
                    reportStreamStatus(guideId, TuneResult.FAILURE)
                    _error.postValue(ListenTabError.LoadStreamError(guideId))
                }
            }
        }
    }

    /**
     * Builds a stand-alone podcast Stream from the featured episode and sets it as activeStream.
     * liveSections and currentStream are left unchanged. Nothing happens when the episode is null
     * or the state is not Completed.
     */
    private fun showFeaturedPodcast(podcast: Podcast) {
        podcast.episode?.let { episode ->
            val currentUiState = uiState.value as? ListenTabState.Completed
            // The guideId comes from the title, so a podcast titled Daily gets the guideId
            // "Podcast - Daily".
            val guideId = "Podcast - ${podcast.title}"
            // durationMillis converts seconds to milliseconds, so 90 seconds becomes 90000. A
            // missing duration becomes 0.
            val stream = Stream(
                guideId = guideId,
                streamUrl = episode.sourceURL,
                station = podcast.title,
                program = Program(
                    title = episode.title,
                    tease = podcast.tease
                ),
                state = StreamState.NOT_PLAYING,
                duration = episode.durationInSeconds?.times(1000) ?: 0L,
                type = StreamType.PODCAST,
                isPodcast = true,
                isCastable = true
            )

            currentUiState?.let { state ->
                updateState {
                    state.copy(
                        activeStream = stream.copy(streamUrl = stream.streamUrl),
                        activeGuideId = state.activeStream?.guideId
                    )
                }
            }
        }
    }

    /**
     * A suspend function, so it can only be called from a coroutine such as the catch block in
     * loadStream.
     */
    private suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult) {
        tuneInReportingRepository.reportStreamStatus(guideId, tuneResult)
    }

    /**
     * With no connection, it switches to Offline, which also cancels the timer, and fetches
     * nothing. Loading is shown only when there is no Completed data, so a refresh keeps the
     * current sections on screen.
     */
    private fun fetchStreams() {
        val connectivityHelper = AppModule.connectivityHelper
        if (!connectivityHelper.isConnected(AppModule.context)) {
            return offline()
        }

        if (uiState.value !is ListenTabState.Completed) {
            inProgress()
        }

        streamsJob?.cancel()

        viewModelScope.launch {
            // The inner job is a child of the outer launch. Only the inner job is stored and
            // cancelled by later calls.
            streamsJob = launch {
                try {
                    //Load the live sections and keep the playing state of the active stream
                    var playingStream: Stream? = null
                    val response =
                        withContext(workerDispatcher) {
                            streamResolver.fetchData()
                        }

                    // The stream matching the active guideId is set to Live(true) only if the
                    // active stream's state is LIVE; otherwise it is set to Live(false). All other
                    // streams are kept exactly as the resolver returned them.
                    updateState { currentState ->
                        val data = response.liveSections
                            .filterNotNull()
                            .map { section ->
                                section.copy(
                                    streams = section.streams.filterNotNull().map { stream ->
                                        if (stream.guideId == currentState.activeStream?.guideId) {
                                            setPlayingState(stream, currentState.activeStream?.state == StreamState.LIVE)
                                                .also { playingStream = it }
                                        } else {
                                            stream
                                        }
                                    }
                                )
                            }
                        //playing stream is unknown (i.e. not in data), maybe its feed stopped broadcasting
                        //or sync issue which is not here anymore. Either way we know status is not available
                        //so reflecting this in the UI state
                        playingStream = playingStream ?: currentState.activeStream?.copy(
                            state = StreamState.NotAvailable
                        )
                        // When the response has no sections, the result is EmptyStreams and any
                        // pending landing request stays pending.
                        if (data.isNotEmpty()) {
                            //landing requested before any data was loaded is tracked now
                            if (trackLanding) {
                                trackLanding = false
                                trackLanding(response.tracking)
                            }

                            // playingStream is the active stream as refreshed above (or marked
                            // NotAvailable), so a refresh keeps the stream the user chose.
                            ListenTabState.Completed(
                                providerLogo = response.providerLogo,
                                liveSections = data,
                                analytics = response.tracking,
                                activeStream = playingStream
                            )
                        } else {
                            ListenTabState.EmptyStreams
                        }
                    }
                } catch (e: CancellationException) {
                    //cancellation must reach the coroutine machinery
                    throw e
                } catch (e: Exception) {
                    // For any other exception, the current uiState is left as it is, possibly
                    // still Loading, and FetchStreamsError is posted.
                    NBCLog.e(ListenTabViewModel::class.simpleName.toString(), e.message ?: "API Exception", e)
                    AppModule.crashManager.log("Error occured with fetchStreams: ${e.message}")
                    _error.postValue(ListenTabError.FetchStreamsError)
                }
            }
        }
    }

    /**
     * A NotAvailable stream keeps its state and is only copied. Every other stream becomes Live
     * with the given playing flag.
     */
    private fun setPlayingState(stream: Stream, isPlaying: Boolean): Stream {
        return if (stream.state != StreamState.NotAvailable) {
            stream.copy(state = StreamState.Live(isPlaying))
        } else {
            stream.copy()
        }
    }

    /**
     * When streamToPlay is null, the only streams treated as playing are those whose guideId is
     * also null.
     */
    private fun playStream(
        streams: List<Stream>,
        streamToPlay: Stream?,
    ): List<Stream> {
        return streams.filterNotNull().map { stream ->
            setPlayingState(stream, isPlaying = (stream.guideId == streamToPlay?.guideId))
        }
    }

    /**
     * Builds the new state from the latest value of uiState and posts it. Two calls made before
     * the main thread delivers the first one both start from the same old value, and the last one
     * posted wins.
     */
    private fun updateState(to: (state: ListenTabState) -> ListenTabState) {
        val currentState = uiState.value ?: ListenTabState.Init
        val newState = to(currentState)

        _uiState.postValue(newState)
    }

    /**
     * This is used only while no Completed data exists, so a background refresh never hides data
     * that is already loaded.
     */
    private fun inProgress() {
        updateState { ListenTabState.Loading }
    }

    /**
     * The timer is cancelled but updatesStarted stays true. That is why onAvailable calls
     * stopUpdates before it starts fetching again.
     */
    private fun offline() {
        timer.cancel()
        updateState { ListenTabState.Offline }
    }

    /**
     * Registers networkCallback. Each call should be matched by unregisterNetworkCallback.
     */
    fun startNetworkMonitor() {
        val connectivityHelper = AppModule.connectivityHelper
        connectivityHelper.monitorNetwork(networkCallback)
    }

    fun unregisterNetworkCallback() {
        val connectivityHelper = AppModule.connectivityHelper
        val tag = "${ListenTabViewModel::class.simpleName}: unregisterNetworkCallback"
        connectivityHelper.unregisterNetworkCallback(networkCallback, tag)
    }

    /**
     * Reacts to network changes by moving between Offline and fetching. All of its work goes
     * through the same paths used by UI events.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        val isConnected
            get() = AppModule.connectivityHelper.isConnected(AppModule.context)

        override fun onAvailable(network: Network) {
            // Restarts only when the tab is Offline and the device reports it is connected.
            // stopUpdates clears updatesStarted so startUpdates really runs again, and
            // TrackingType.NONE keeps the restart from being tracked as a landing.
            if (uiState.value == ListenTabState.Offline && isConnected) {
                stopUpdates()
                onEventReceived(event = ListenTabEvents.StartFetchingData(TrackingType.NONE))
            }
        }

        override fun onLost(network: Network) {
            // If the order of onLost and onAvailable is inconsistent,
            // check the network's connection status additionally
            if (!isConnected) {
                // Pauses any playing stream first, which cancels URL resolution and marks the
                // streams as not playing, and then switches to Offline.
                onEventReceived(event = ListenTabEvents.PauseStream)
                offline()
            }
        }
    }

    companion object
}
