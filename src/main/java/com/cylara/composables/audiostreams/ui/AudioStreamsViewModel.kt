/*
 * Drives an audio player screen: it fetches sections of live streams, tracks which stream is
 * active or playing, resolves playback URLs and publishes the results as LiveData. UI events enter
 * through onEventReceived and go to private handlers, and each handler builds a new immutable
 * AudioStreamsState and posts it through updateState. An NBCTimer repeats the fetch. startUpdates
 * and stopUpdates start and stop it, and the updatesStarted flag keeps the two in step. Work runs
 * in viewModelScope, with network calls on workerDispatcher, and streamsJob and mediaUrlsJob each
 * hold the latest job of their kind so it can be cancelled.
 */
package com.cylara.composables.audiostreams.ui

import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.chromecast.CastManager
import com.cylara.composables.audiostreams.data.TuneInReportingRepository
import com.cylara.composables.audiostreams.data.TuneResult
import com.cylara.composables.audiostreams.data.domain.StreamResolver
import com.cylara.composables.audiostreams.ui.models.AudioStreamsError
import com.cylara.composables.audiostreams.ui.models.AudioStreamsEvents
import com.cylara.composables.audiostreams.ui.models.AudioStreamsState
import com.cylara.composables.audiostreams.ui.models.LiveSection
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.Program
import com.cylara.composables.audiostreams.ui.models.Stream
import com.cylara.composables.audiostreams.ui.models.StreamState
import com.cylara.composables.audiostreams.ui.models.StreamType
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.utils.onSubscriptionChange
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Config
import com.cylara.network.ConnectivityHelper
import com.cylara.utils.NBCTimer
import com.cylara.utils.getUpdateInterval
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Koin injects connectivityHelper and crashManager lazily; the rest comes through the constructor,
 * and tuneInConfig is read only once, to set the timer interval.
 */
class AudioStreamsViewModel(
    internal val streamResolver: StreamResolver,
    internal val workerDispatcher: CoroutineDispatcher,
    private val tuneInReportingRepository: TuneInReportingRepository,
    private val repository: BedrockRepository,
    private val castManager: CastManager,
    tuneInConfig: Config.TuneIn?,
) : ViewModel(), KoinComponent {

    private val connectivityHelper: ConnectivityHelper by inject()
    internal val crashManager: CrashManager by inject()

    /**
     * The current stream-list fetch; fetchStreams and stopUpdates cancel it before anything else
     * replaces it.
     */
    private var streamsJob: Job? = null
    /**
     * The current playback-URL resolution; loadStream and stopStream cancel it so a slow result
     * for an earlier choice does not overwrite a later one.
     */
    private var mediaUrlsJob: Job? = null

    init {
        // On a subscription change the cycle is reset and then forced, so a fetch happens even
        // when a Completed state is already shown.
        onSubscriptionChange(repository) {
            stopUpdates()
            startUpdates(true)
        }
    }

    /**
     * Holds no value until the first post; updateState treats that case as AudioStreamsState.Init.
     */
    private val _uiState = MutableLiveData<AudioStreamsState>()
    val uiState: LiveData<AudioStreamsState>
        get() = _uiState

    private val _currentStream = MutableLiveData<Stream?>(null)
    val currentStream: LiveData<Stream?> = _currentStream

    private val _error = MutableLiveData<AudioStreamsError?>(null)
    val error: LiveData<AudioStreamsError?> = _error

    /**
     * True between startUpdates and stopUpdates; it makes a repeated startUpdates a no-op and lets
     * fetchData skip its one-off fetch while updates are running.
     */
    private var updatesStarted = false
    /**
     * Cancels only the stream fetch and the timer; a playback-URL resolution in mediaUrlsJob keeps
     * running.
     */
    private fun stopUpdates() {
        streamsJob?.cancel()
        timer.cancel()
        updatesStarted = false
    }

    private fun startUpdates(forceUpdate: Boolean = false) {
        if (updatesStarted) return
        updatesStarted = true
        // When data is already shown and no force is given, the timer's update is called instead
        // of fetching at once.
        if (!forceUpdate && uiState.value is AudioStreamsState.Completed) {
            timer.update()
        } else {
            fetchStreams()
            timer.start()
        }
    }

    /**
     * The interval comes from scheduleUpdateMinutes through getUpdateInterval, with 1 as the
     * default, and each tick calls fetchStreams.
     */
    private val timer = NBCTimer(
        preferencesKey = "AudioStreamsLastUpdateTime",
        expiresInMinutes = tuneInConfig?.scheduleUpdateMinutes.getUpdateInterval(default = 1)
    ) {
        fetchStreams()
    }

    fun onEventReceived(event: AudioStreamsEvents) {
        NBCLog.v(PROTOCOL_NAME, "onEventReceived(event: ${event.javaClass.simpleName})")

        // PauseStream and StopStream both mark every stream as not playing, but only StopStream
        // clears the active stream and currentStream.
        when (event) {
            is AudioStreamsEvents.LoadStream -> loadStream(event.streamToLoad)
            is AudioStreamsEvents.ShowPodcast -> showPodcast(event.podcast)
            is AudioStreamsEvents.PauseStream -> stopStream(false)
            is AudioStreamsEvents.StopStream -> stopStream(true)
            is AudioStreamsEvents.StartFetchingData -> startUpdates()
            is AudioStreamsEvents.StopFetchingData -> stopUpdates()
            is AudioStreamsEvents.LoadStreamBy -> loadByGuideId(event.guideId)
            is AudioStreamsEvents.AttachStream -> attachStream(event.guideId, event.playing)
            is AudioStreamsEvents.FetchData -> fetchData()
        }
    }

    /**
     * Fetches once, and only when periodic updates are not already running.
     */
    private fun fetchData() {
        if (!updatesStarted) {
            fetchStreams()
        }
    }

    private fun loadByGuideId(guideId: String) {
        val state = uiState.value as? AudioStreamsState.Completed ?: return
        // Searches the non-null streams of every section and plays the first one whose guide id
        // matches; nothing happens unless the state is Completed and a match is found.
        val stream = state.liveSections.flatMap { it.streams.filterNotNull() }.firstOrNull { it.guideId == guideId } ?: return
        loadStream(stream)
    }

    /**
     * Brings the UI in line with a stream that is already playing, without resolving any URL.
     */
    private fun attachStream(guideId: String, playing: Boolean) {
        val state = uiState.value as? AudioStreamsState.Completed ?: return
        val stream = state.liveSections.flatMap { it.streams.filterNotNull() }.firstOrNull { it.guideId == guideId } ?: return
        // A NotAvailable stream keeps its state; any other stream becomes Live(playing).
        val playingStream = stream.setPlayingState(playing) ?: return

        val liveSections = state.liveSections.map {
            // When playing is true, only the matching guide id becomes Live(true) and all others
            // become Live(false); when it is false, the lists only lose their null entries.
            val streams = it.streams.filterNotNull().let { items ->
                if (playing) {
                    items.playStream(playingStream)
                } else items
            }
            it.copy(streams = streams)
        }

        updateState {
            state.copy(
                liveSections = liveSections,
                activeStream = playingStream,
                activeGuideId = state.activeStream?.guideId
            )
        }
    }

    /**
     * Only acts on a Completed state. Pause keeps the active stream as Live(false); stop sets both
     * the active stream and currentStream to null.
     */
    private fun stopStream(clearActiveStream: Boolean) {
        mediaUrlsJob?.cancel()
        val uiState = uiState.value
        if (uiState is AudioStreamsState.Completed) {
            val streamList = mutableListOf<LiveSection>()
            uiState.liveSections.forEach {
                val streams = it.streams.filterNotNull().map { stream ->
                    stream.setPlayingState(false)
                }
                streamList.add(it.copy(streams = streams))
            }

            if (clearActiveStream) {
                _currentStream.postValue(null)
            }

            updateState { state ->
                uiState.copy(
                    liveSections = streamList,
                    activeStream = if (clearActiveStream) null else state.activeStream?.setPlayingState(false),
                    activeGuideId = null
                )
            }
        }
    }

    private fun loadStream(stream: Stream) {
        val uiState = uiState.value as? AudioStreamsState.Completed
        val guideId = stream.guideId ?: return
        // currentStream is posted before any guard, so it changes even when a check below returns
        // early.
        _currentStream.postValue(stream)

        // While casting, any stream not explicitly marked castable posts NonCastableStreamError
        // and is not loaded.
        if (castManager.isConnected && stream.isCastable != true) {
            _error.postValue(AudioStreamsError.NonCastableStreamError)
            return
        }

        // Subscription status is read once, before the launch, so the URL choice below uses the
        // status at the moment of selection.
        val isSubscribed = AppModule.bedrockRepository.isSubscribed
        if (uiState == null) return
        // Choosing the stream that is already active and LIVE does nothing.
        if (uiState.activeStream?.guideId == guideId && uiState.activeStream.state == StreamState.LIVE) return
        if (stream.state == StreamState.NotAvailable) {
            return
        }

        mediaUrlsJob?.cancel()
        viewModelScope.launch {
            mediaUrlsJob = viewModelScope.launch {
                try {
                    // Subscribers play the ad-free URL directly, others resolve it
                    val playbackUrl = if (isSubscribed && !stream.isTuneIn) {
                        stream.adFreePlaybackUrl
                    } else {
                        // If fetchUrls returns no non-null entry, firstNotNullOf throws
                        // NoSuchElementException, and the generic catch below turns it into
                        // LoadStreamError.
                        withContext(workerDispatcher) {
                            streamResolver.fetchUrls(guideId)
                        }.firstNotNullOf { item -> item }
                    }

                    var playingStream: Stream? = null
                    val streamList = mutableListOf<LiveSection>()
                    // Reads the latest state again, because a refresh may have replaced the
                    // sections while the URL was being resolved; the snapshot taken before the
                    // launch is the fallback.
                    val current = _uiState.value as? AudioStreamsState.Completed ?: uiState
                    current.liveSections.forEach {
                        // The matching stream becomes Live(true) and gets the resolved URL; every
                        // other stream becomes Live(false), and NotAvailable streams keep their
                        // state.
                        val streams = it.streams.filterNotNull().map { stream ->
                            if (stream.guideId == guideId) {
                                playingStream = stream.setPlayingState(true)
                                playingStream!!.copy(streamUrl = playbackUrl)
                            } else {
                                stream.setPlayingState(false)
                            }
                        }
                        streamList.add(it.copy(streams = streams))
                    }

                    updateState {
                        current.copy(
                            liveSections = streamList,
                            activeStream = playingStream?.copy(streamUrl = playbackUrl),
                            activeGuideId = current.activeStream?.guideId
                        )
                    }
                } catch (e: CancellationException) {
                    // Cancellation from a newer selection or from stopStream must pass through
                    // rather than be reported as a load error.
                    throw e
                } catch (ex: Throwable) {
                    NBCLog.e(TAG, ex.message ?: "API Exception", ex)
                    NBCLog.e(PROTOCOL_NAME, "Error occured with loadStream(guideId=$guideId): ${ex.message}", ex)
                    crashManager.log("Error occured with loadStream(guideId=$guideId): ${ex.message}")
                    // Only TuneIn streams report a FAILURE tune result.
                    if (stream.isTuneIn) {
                        reportStreamStatus(guideId, TuneResult.FAILURE)
                    }

                    _error.postValue(AudioStreamsError.LoadStreamError(guideId))
                }
            }
        }
    }

    /**
     * Makes a podcast episode the active stream without resolving any URL, and returns early when
     * the podcast has no episode.
     */
    private fun showPodcast(podcast: Podcast) {
        val episode = podcast.episode ?: return
        val uiState = uiState.value
        // Built from s3Key, podcast title, episode title and episode number, so the same episode
        // always gets the same id.
        val guideId = "Podcast - ${podcast.s3Key} ${podcast.title} ${episode.title} ${episode.episodeNumber}"
        val podcastStream = Stream(
            state = StreamState.NOT_PLAYING,
            program = Program(
                title = episode.title,
                description = episode.tease,
            ),
            guideId = guideId,
            isTuneIn = true,
            streamTitle = podcast.title,
            streamUrl = episode.sourceURL,
            isCastable = true,
            tracking = episode.tracking,
            type = StreamType.PODCAST,
            duration = (episode.durationInSeconds ?: 0L) * 1000L,
            s3Key = podcast.s3Key,
        )

        updateState {
            // A Completed state keeps its sections and swaps only the active stream; every other
            // state becomes EmptyStreams holding the podcast as lastPlayingPodcast.
            if (uiState is AudioStreamsState.Completed) {
                uiState.copy(
                    activeStream = podcastStream,
                    activeGuideId = uiState.activeStream?.guideId
                )
            } else if (uiState is AudioStreamsState.EmptyStreams) {
                uiState.copy(lastPlayingPodcast = podcastStream)
            } else if (uiState is AudioStreamsState.Error) {
                AudioStreamsState.EmptyStreams(lastPlayingPodcast = podcastStream)
            } else {
                AudioStreamsState.EmptyStreams(lastPlayingPodcast = podcastStream)
            }
        }
    }
    
    internal suspend fun reportStreamStatus(guideId: String, tuneResult: TuneResult) {
        tuneInReportingRepository.reportStreamStatus(guideId, tuneResult)
    }

    private fun fetchStreams() {
        // When there is no connection, the timer is cancelled, the state becomes Offline and
        // nothing is fetched.
        if (!connectivityHelper.isConnected) {
            offline()
            return
        }

        // Loading appears only when no data is shown, so timer refreshes of a Completed screen do
        // not replace the list with a spinner.
        if (uiState.value !is AudioStreamsState.Completed) {
            inProgress()
        }

        streamsJob?.cancel()

        viewModelScope.launch {
            streamsJob = launch {
                try {
                    val liveStreamsData = withContext(workerDispatcher) {
                        streamResolver.fetchData()
                    }

                    updateState { state ->
                        var playingStream: Stream? = null
                        val groups = liveStreamsData.liveSections.filterNotNull().map {
                            it.copy(streams = it.streams.filterNotNull().map { stream ->
                                if (stream.guideId == state.activeStream?.guideId) {
                                    playingStream = stream.setPlayingState(state.activeStream?.state == StreamState.LIVE)
                                    playingStream!!
                                } else {
                                    stream
                                }
                            })
                        }

                        // The active stream is no longer listed
                        val lastStream = state.activeStream?.takeIf { playingStream == null }
                        // An active stream that is no longer listed stays active but is marked
                        // NotAvailable.
                        if (lastStream != null) {
                            playingStream = lastStream.copy(state = StreamState.NotAvailable)
                        }

                        if (groups.isNotEmpty()) {
                            // playingStream is the active stream as rebuilt from the new data (or
                            // marked NotAvailable), so its state is refreshed here.
                            val active = playingStream
                            AudioStreamsState.Completed(
                                liveSections = groups,
                                tracking = liveStreamsData.tracking,
                                providerUrl = liveStreamsData.providerLogo,
                                activeStream = active
                            )
                        } else {
                            // With no sections left, only a podcast survives as the active item,
                            // and it is kept inside EmptyStreams.
                            val podcast = state.activeStream?.takeIf { it.isPodcast }
                            AudioStreamsState.EmptyStreams(podcast)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (ex: Exception) {
                    NBCLog.e(TAG, ex.message ?: "API Exception", ex)
                    crashManager.log("Error occured with fetchStreams: ${ex.message}")

                    // Any failure replaces the shown data with the Error state and also posts
                    // FetchStreamsError to error.
                    updateState { AudioStreamsState.Error(AudioStreamsError.FetchStreamsError) }
                    _error.postValue(AudioStreamsError.FetchStreamsError)
                }
            }
        }
    }

    internal fun Stream.setPlayingState(isPlaying: Boolean): Stream? {
        return when (state) {
            // NotAvailable is kept unchanged, so a missing stream never looks playable.
            StreamState.NotAvailable -> copy()
            else -> copy(state = StreamState.Live(isPlaying))
        }
    }

    private fun List<Stream?>.playStream(activeStream: Stream): List<Stream> {
        // Drops nulls and marks the stream matching activeStream's guide id Live(true) and all
        // others Live(false).
        return this.filterNotNull().map { it.setPlayingState(it.guideId == activeStream.guideId)!! }
    }

    private fun updateState(to: (AudioStreamsState) -> AudioStreamsState) {
        // postValue can be called from any thread, but the new value arrives later on the main
        // thread, so a read of uiState right after this call may still return the old state, and
        // if several posts happen before delivery only the last one is delivered.
        _uiState.postValue(to(uiState.value ?: AudioStreamsState.Init))
    }

    private fun inProgress() {
        updateState { AudioStreamsState.Loading }
    }

    private fun offline() {
        // Cancelling the timer stops periodic fetches from running while offline.
        timer.cancel()
        updateState { AudioStreamsState.Offline }
    }

    /**
     * Must be called for the view model to react when the network is lost or comes back.
     */
    fun startNetworkMonitor() {
        connectivityHelper.monitorNetwork(networkCallback)
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        fun isConnected(): Boolean = connectivityHelper.isConnected
        override fun onAvailable(network: Network) {
            // Recovers only from the Offline state; stopUpdates clears updatesStarted first, so
            // the startUpdates call reached through StartFetchingData is not skipped.
            if (uiState.value == AudioStreamsState.Offline && isConnected()) {
                stopUpdates()
                onEventReceived(AudioStreamsEvents.StartFetchingData)
            }
        }

        override fun onLost(network: Network) {
            // Losing one network while another still connects is ignored; otherwise playback is
            // paused and the screen shows Offline.
            if (!isConnected()) {
                onEventReceived(AudioStreamsEvents.PauseStream)
                offline()
            }
        }
    }

    /**
     * Posts null so the UI stops showing the last error; error values are never cleared on their
     * own.
     */
    fun clearError() {
        _error.postValue(null)
    }

    companion object {
        /**
         * Computed on each access from the class's simple name.
         */
        private val TAG: String
            get() = AudioStreamsViewModel::class.simpleName.toString()
        private const val PROTOCOL_NAME = "DOCKED_AUDIO_PLAYER"
    }
}
