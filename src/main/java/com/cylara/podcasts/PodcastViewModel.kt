/*
 * Drives two podcast features from one ViewModel: a polled featured podcast and the details of a
 * podcast the user opens. startUpdates fetches the featured podcast once and starts a timer that
 * repeats the fetch. Each response is shown or dropped according to its etag and a closed map kept
 * in SharedPreferences, which recordFeaturedPodcastClosed writes. fetchPodcastDetails marks
 * viewState as loading, builds a Podcast and hands it to setCurrentPodcastDetails, which writes
 * both the LiveData and the StateFlow. A subscription change in the repository re-fetches the open
 * podcast and the featured podcast.
 */
package com.cylara.podcasts

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.utils.onSubscriptionChange
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.model.store.ModelStore
import com.cylara.utils.NBCTimer
import com.cylara.utils.getUpdateInterval
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import rx.android.schedulers.AndroidSchedulers

class PodcastViewModel(
    private val repository: BedrockRepository,
    private val apiManager: ApiManager,
    private val sharedPreferences: SharedPreferences,
    private val modelStore: ModelStore,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Immutable snapshot held in _viewState; every change goes through update with copy, so fields
     * not named in a change keep their values.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        val podcast: Podcast? = null,
        val episode: PodcastEpisode? = null
    )

    private var updatesStarted = false
    /**
     * Receives null when updates stop, when the current etag was closed, or when the request
     * fails, so observers get null whenever there is no featured podcast to show.
     */
    private val _featuredPodcast = MutableLiveData<Podcast?>()
    val featuredPodcast: LiveData<Podcast?> = _featuredPodcast

    private val _viewState = MutableStateFlow(ViewState())
    val viewState: StateFlow<ViewState> = _viewState.asStateFlow()

    private val _currentPodcastDetails = MutableLiveData<Podcast?>()
    val currentPodcastDetails: LiveData<Podcast?> = _currentPodcastDetails
    private val _currentPodcastEpisodeDetails = MutableLiveData<PodcastEpisode?>()

    /**
     * Built on first access only. pollingRateInSeconds is integer-divided by 60, so 90 gives 1
     * minute and anything under 60 gives 0. Each tick re-reads the debug flag instead of keeping
     * the value from startUpdates.
     */
    private val timer: NBCTimer by lazy {
        NBCTimer(
            id = "FeaturedPodcastLastUpdateTime",
            interval = getUpdateInterval(
                minutes = modelStore.appConfig.featuredPodcast.pollingRateInSeconds / 60,
                1
            ),
            onTimerAction = { fetchFeaturedPodcast(forceDebug = isDebugEnabled()) }
        )
    }

    init {
        // The podcast id comes from the LiveData value, which only reflects a postValue once the
        // main thread has run it. When an episode is open, it is swapped for the entry with the
        // same title in the fresh podcast, or for null if no title matches. The featured fetch
        // runs here even when updatesStarted is false.
        onSubscriptionChange(repository) {
            // Update podcast details first
            currentPodcastDetails.value?.s3Key?.let { podcastId ->
                fetchPodcastDetails(podcastId) { podcast ->
                    NBCLog.d("PodcastViewModel", "Subscription status changed, updated podcast details fetched.")
                    // Update current episode with new podcast details
                    viewState.value.episode?.let { currentEpisode ->
                        val updatedEpisode = podcast.episodes?.find { it?.title == currentEpisode.title }
                        // fetchPodcastDetails has already stored the podcast through
                        // setCurrentPodcastDetails before onComplete runs, so this step mainly
                        // replaces the episode.
                        _viewState.update { current ->
                            current.copy(
                                podcast = podcast,
                                episode = updatedEpisode,
                                isLoading = false
                            )
                        }
                    }
                }
            }
            
            // Update featured podcast
            fetchFeaturedPodcast(forceDebug = isDebugEnabled())
        }
    }

    fun recordFeaturedPodcastClosed() {
        val isDebug = isDebugEnabled()
        // In debug mode a close is not recorded, so it does not suppress later fetches.
        if (!isDebug) {
            val lastSeenEtag = sharedPreferences.getString("featured_podcast_last_seen_etag", null)
            lastSeenEtag?.let { etag ->
                NBCLog.d("FeaturedPodcast", "Featured Podcast Closed for etag: $etag")
                val editor = sharedPreferences.edit()
                // The stored string replaces any earlier map, so only the latest etag is kept; for
                // etag "abc" it is "{abc=true}", which parseMapFromString reads back.
                val mapValue = mapOf(etag to true)
                editor.putString(
                    "featured_podcast_closed_map",
                    mapValue.toString()
                )
                editor.apply()
            }
        }
    }

    private fun getPodcastClosedMap(): HashMap<String, Boolean> {
        val map = HashMap<String, Boolean>()
        // A missing key and the empty string, which fetchFeaturedPodcast writes when it shows a
        // podcast, both yield an empty map.
        val rawMap = sharedPreferences.getString("featured_podcast_closed_map", "")
        if (!rawMap.isNullOrEmpty()) {
            map.putAll(parseMapFromString(rawMap))
        }
        return map
    }

    private fun isDebugEnabled(): Boolean {
        return sharedPreferences.getBoolean("debug_featured_podcast_enabled", false)
    }

    private fun getDayString(calendar: Calendar): String {
        // The English locale yields abbreviated names such as "Mon", so the result compares with
        // the configured day names whatever the device language.
        val dayFormat = SimpleDateFormat("EEE", Locale.ENGLISH)
        return dayFormat.format(calendar.time)
    }

    /**
     * Checks whether the current New York day and hour fall within the configured featured podcast schedule.
     * True if allowed, false otherwise
     */
    internal fun shouldStartUpdates(): Boolean {
        // The hour is taken in the America/New_York zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"))
        val dayString = getDayString(calendar).lowercase()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val featuredPodcast = modelStore.appConfig.featuredPodcast

        // Day names match case-insensitively, and both hour bounds are inclusive: with startTime 9
        // and endTime 17, 17:45 still passes and 18:00 does not.
        return if (featuredPodcast.daysOfTheWeek.map { it.lowercase() }.contains(dayString) &&
            hour >= featuredPodcast.startTime && hour <= featuredPodcast.endTime
        ) {
            NBCLog.d("FeaturedPodcast", "Starting Updates")
            true
        } else {
            NBCLog.d("FeaturedPodcast", "Should not start updates")
            false
        }
    }
    /**
     * Starts polling for featured podcast info
     */
    fun startUpdates() {
        val isDebugEnabled = isDebugEnabled()
        // The flag prevents a second start and a second timer; debug mode skips the schedule check
        // but not the feature flag.
        if (logAndGetFeatureValue(ConfigManager, Features.featuredPocast) && !updatesStarted && (shouldStartUpdates() || isDebugEnabled)) {
            updatesStarted = true
            fetchFeaturedPodcast(forceDebug = isDebugEnabled)
            timer.start()
        }
    }
    /**
     * Stops api calls for podcast info
     */
    fun stopUpdates() {
        // Clearing the flag lets a later startUpdates start again, and posting null hides the
        // current featured podcast.
        updatesStarted = false
        _featuredPodcast.postValue(null)
        // Accessing timer here builds it if startUpdates never did.
        timer.cancel()
    }
    override fun onCleared() {
        super.onCleared()
        stopUpdates()
    }
    /**
     * Calls podcast endpoint and then updates live data
     */
    private fun fetchFeaturedPodcast(forceDebug: Boolean) {
        // Runs on viewModelScope's default dispatcher; the stored etag is read here only to log
        // it.
        viewModelScope.launch {
            val lastSeenEtag =
                sharedPreferences.getString("featured_podcast_last_seen_etag", null)
            NBCLog.d("FeaturedPodcast", "Last Seen Etag: $lastSeenEtag")
            val podcastRequest = apiManager.fetchFeaturedPodcast(forceDebug)
            podcastRequest
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    response?.let {
                        val podcast = it.result?.podcast
                        podcast?.let { podcastContainer ->
                            NBCLog.d("FeaturedPodcast", "Fetched Podcast: ${podcastContainer.title}")
                            // Without an etag the podcast is only loaded in debug mode, keyed as "debug"
                            if (it.eTag == null && forceDebug.not()) {
                                return@subscribe
                            }
                            val etag = it.eTag ?: "debug"
                            NBCLog.d("FeaturedPodcast",
                                "current podcast closed map: ${getPodcastClosedMap()}")
                            NBCLog.d("FeaturedPodcast",
                                "etag $etag has been closed: ${getPodcastClosedMap()[etag] == true}")
                            // A closed etag posts null and leaves the preferences unchanged, so
                            // that podcast stays hidden on every poll until a response with
                            // another etag clears the map.
                            if (getPodcastClosedMap()[etag] == true) {
                                updateFeaturedPodcast(null)
                                return@subscribe
                            }
                            // Both fields take the episode tease when it is non-blank and the
                            // podcast tease otherwise: an episode tease "" with podcast tease "New
                            // show" gives "New show" for each.
                            podcastContainer.episode?.episodeThumbnail = podcastContainer.episode?.tease?.let { tease ->
                                if (tease.isBlank()) podcastContainer.tease else tease
                            } ?: podcastContainer.tease
                            podcastContainer.episode?.tease = podcastContainer.episode?.tease?.let { tease ->
                                if (tease.isBlank()) podcastContainer.tease else tease
                            } ?: podcastContainer.tease
                            podcastContainer.episode?.podcastName = podcastContainer.title
                            // The flag is read again, so if it has been turned off since
                            // startUpdates, nothing is stored or posted.
                            if (logAndGetFeatureValue(ConfigManager, Features.featuredPocast)) {
                                val editor = sharedPreferences.edit()
                                editor.putString("featured_podcast_last_seen_etag", etag)
                                // Emptying the closed map means a close recorded for an earlier
                                // etag no longer applies.
                                editor.putString("featured_podcast_closed_map", "")
                                NBCLog.d("FeaturedPodcast", "Saved new Etag: $etag")
                                editor.apply()
                                updateFeaturedPodcast(podcastContainer)
                            }
                        }
                    }
                }, {
                    // Any error hides the featured podcast instead of keeping a stale one.
                    updateFeaturedPodcast(null)
                })
        }
    }

    /**
     * Posts the featured podcast to live data
     */
    internal fun updateFeaturedPodcast(podcast: Podcast?) {
        // postValue allows calls from any thread; values posted before the main thread runs are
        // merged, so observers see only the last one.
        _featuredPodcast.postValue(podcast)
    }

    fun fetchPodcastDetails(podcastId: String, onComplete: ((Podcast) -> Unit)? = null) {
        // Runs on the injected dispatcher, while the result callbacks land on the main thread
        // through observeOn.
        viewModelScope.launch(dispatcher) {
            _viewState.update { it.copy(isLoading = true) }

            apiManager.fetchPodcastDetails(podcastId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    response?.response?.also {
                        // Null description and tease become empty strings; the other fields are
                        // passed through unchanged.
                        val podcast = with(it) {
                            Podcast(
                                description = description ?: "",
                                tease = tease ?: "",
                                title = title,
                                type = type,
                                lastUpdated = lastUpdated,
                                started = started,
                                s3Key = s3Key,
                                episodes = episodes,
                                seasons = seasons,
                                tracking = tracking
                            )
                        }
                        setCurrentPodcastDetails(podcast)
                        // onComplete runs only on success, after the podcast is stored; a null
                        // response or an error stores null and skips it.
                        onComplete?.invoke(podcast)
                    } ?: run {
                        setCurrentPodcastDetails(null)
                    }
                }, {
                    setCurrentPodcastDetails(null)
                })
        }
    }

    fun setCurrentPodcastDetails(podcast: Podcast?) {
        // Writes LiveData and StateFlow together so observers of either get the same podcast, and
        // ends the loading state that fetchPodcastDetails began.
        _currentPodcastDetails.postValue(podcast)
        _viewState.update { it.copy(
            podcast = podcast,
            isLoading = false
        ) }
    }

    fun setCurrentPodcastEpisodeDetails(podcastEpisode: PodcastEpisode?) {
        // Same pairing for the episode; the podcast already in viewState is left unchanged.
        _currentPodcastEpisodeDetails.postValue(podcastEpisode)
        _viewState.update { it.copy(
            episode = podcastEpisode,
            isLoading = false
        ) }
    }

    /**
     * Reverses Map.toString, so "{abc=true}" becomes {abc: true}; the last "=" splits an entry, as
     * an etag may hold "=" itself. Entries without "=" are dropped. Values other than exactly
     * "true" or "false" are dropped too, and an empty string gives an empty map.
     */
    private fun parseMapFromString(mapString: String): Map<String, Boolean> {
        return mapString
            .removePrefix("{")
            .removeSuffix("}")
            .split(",")
            .mapNotNull { entry ->
                val parts = entry.split(Regex("=(?=[^=]*$)"))
                if (parts.size == 2) {
                    // A key wrapped in double quotes loses them, and the space Map.toString puts
                    // after each comma is trimmed away.
                    val key = parts[0].trim().removeSurrounding("\"")
                    // Trimming first lets " false" parse, but "TRUE" still fails the strict check.
                    val value = parts[1].trim().toBooleanStrictOrNull() ?: return@mapNotNull null
                    key to value
                } else null
            }
            .toMap()
    }

    companion object {
        /**
         * Case-sensitive substring test; a null id gives false.
         */
        fun isPodcast(id: String?): Boolean = id?.contains("Podcast -") ?: false
    }
}
