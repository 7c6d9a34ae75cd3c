/*
 * Drives a three-page subscriber tab: it loads the modules for the selected page from the API and
 * publishes them through the base class's view state. The selected page is kept only as a title in
 * the saved state handle. currentPage is derived from that title, and fetchSubscriptionData reads
 * it back, so a page must be written before loadContent runs. Each load cancels the job stored
 * through getJob and stores its own with setJob. requirePaywall separately watches the
 * repository's subscription status and posts one subscription event when the user is not
 * subscribed.
 */
package com.cylara.composables.subscribertab

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.composables.BaseTabViewModel
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.subscriptions.repositories.SubscriptionStatus
import com.cylara.composables.utils.onSubscriptionChange
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiException
import com.cylara.model.modules.Module
import com.cylara.model.modules.PodcastModule
import com.cylara.model.modules.SubscriptionBannerModule
import com.cylara.model.modules.filterNonEmptyModules
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.Config
import com.cylara.model.structures.FrontResponse
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The injected dispatcher runs both the network fetch and the paywall status collection; the saved
 * state handle is the single source of the selected page.
 */
class SubscriberTabViewModel(
  private val dispatcher: CoroutineDispatcher,
  private val savedStateHandle: SavedStateHandle,
  private val repository: BedrockRepository,
): BaseTabViewModel(), KoinComponent {
    /**
     * Resolved lazily through Koin and used only to report the two swallowed fetch exception
     * types.
     */
    private val crashManager: CrashManager by inject()

    /**
     * The default empty list is what loadContent publishes when the fetch yields no response.
     */
    data class SubscriberModules(
        val modules: List<Module> = emptyList()
    )

    private val modelStore: ModelStore by inject()
    /**
     * Read once while the view model is constructed, which resolves the injected store at that
     * moment; later config changes do not reach this value.
     */
    val subscriptionBannerData: Config.SubscriptionBanner? = modelStore.appConfig.subscriptionBanner

    companion object {
        private const val CURRENT_PAGE_KEY = "SubscriberTabViewModel.currentPage"

        /**
         * Built once per process, wiring the IO dispatcher and the app-wide repository into every
         * instance.
         */
        val Factory: ViewModelProvider.Factory by lazy {
            viewModelFactory {
                initializer {
                    SubscriberTabViewModel(
                        dispatcher = Dispatchers.IO,
                        savedStateHandle = createSavedStateHandle(),
                        repository = AppModule.bedrockRepository
                    )
                }
            }
        }

        /**
         * pages[0] is the fallback page whenever no title has been saved.
         */
        internal val pages = listOf(
            SubscriberPage.Briefings,
            SubscriberPage.Shows,
            SubscriberPage.Podcasts
        )
    }

    /**
     * The page title is stored rather than the page, so it survives process death; Eagerly keeps
     * value current for readers of this flow.
     */
    val currentPage: StateFlow<SubscriberPage> = savedStateHandle
        .getStateFlow<String?>(CURRENT_PAGE_KEY, pages[0].title)
        .map { SubscriberPage.getPageFromTitle(it) }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            pages[0]
        )
    /**
     * Set by the owner and called before every page-change reload, so analytics state is reset for
     * the new page.
     */
    var resetAnalytics: (() -> Unit)? = null

    /**
     * Makes setInitialSubtab effective only on its first call, so a later deeplink cannot override
     * the user's choice.
     */
    private var initialApplied = false

    /**
     * A deeplink name wins; if it is null or fromDeeplink returns null, the saved title is used,
     * which restores the page after process death. The load runs even when the page is unchanged.
     */
    fun setInitialSubtab(name: String?) {
        if (initialApplied) return
        initialApplied = true

        val page = name?.let { SubscriberPage.fromDeeplink(it) }
            ?: SubscriberPage.getPageFromTitle(
                savedStateHandle.get<String?>(CURRENT_PAGE_KEY)
            )

        setCurrentPage(page)
    }

    fun setCurrentPage(page: SubscriberPage) {
        // Writing the title here lets loadContent read the new page from the state handle
        // directly.
        savedStateHandle[CURRENT_PAGE_KEY] = page.title
        resetAnalytics?.invoke()
        loadContent()
    }

    init {
        // Passes loadContent to onSubscriptionChange for this repository, so reloads re-run the
        // banner check against isSubscribed.
        onSubscriptionChange(repository) { loadContent() }
    }

    /**
     * Starts one load for the current page; any earlier load is cancelled first, so a slow
     * response for the previous page cannot overwrite the new one.
     */
    override fun loadContent() {
        // When offline, no request starts and any load already running is cancelled.
        if(!AppModule.connectivityHelper.isConnected(AppModule.context)) {
            setOffline()
            return
        }

        getJob()?.cancel()
        setJob(viewModelScope.launch {
            _viewState.update {
                viewState.value.copy(isLoading = true)
            }

            // If fetchSubscriptionData returns null, these defaults stay in place and the state is
            // cleared to not loading with an empty list and no tracking.
            var modules = SubscriberModules()
            var tracking: Analytics? = null
            val result = fetchSubscriptionData()
            result?.let { response ->
                modules = parseModules(response);
                NBCLog.debugWithMetadata("SUBSCRIBER_TAB", "modules(List<Module>)", "SubscriberTabViewModel:${currentPage.value.title} > loadTab > fetchModules", "modules: ${modules.modules.size}")
                tracking = response.tracking
                // Analytics fire only when a response arrived.
                trackAnalytics?.invoke(response.tracking)
            }
            // A fixed 300 ms wait before publishing; if the job is cancelled during the wait, its
            // result is dropped.
            delay(300)

            // Setting isOffline to false clears any offline state left by an earlier setOffline.
            _viewState.update {
                viewState.value.copy(isLoading = false, modules = modules.modules, tracking = tracking, isOffline = false)
            }
        })
    }

    /**
     * A non-null podcasts array takes precedence over data; even an empty array produces a
     * PodcastModule.
     */
    private fun parseModules(response: FrontResponse): SubscriberModules {
        val podcasts = response.podcasts
        if (podcasts != null) {
            return handlePodcastResponse(podcasts)
        } else {
            val filteredModules: MutableList<Module?> = ArrayList()
            // A null data array becomes an empty list, and null entries are dropped.
            filteredModules.addAll(response.data?.toList().orEmpty().filterNotNull())
            addSubcriptionBannerModule(filteredModules)
            return SubscriberModules(modules = filterNonEmptyModules(filteredModules))
        }
    }

    private fun addSubcriptionBannerModule(filteredModules: MutableList<Module?>) {
        // The banner needs both the feature flag and a user who is not subscribed; it is inserted
        // at index 0, so it always comes first.
        if (ConfigManager.logAndGetFeatureValue(Features.subscriptionBanner) && !repository.isSubscribed()) {
            filteredModules.add(0, SubscriptionBannerModule())
        }
    }

    private fun handlePodcastResponse(podcasts: Array<Podcast?>): SubscriberModules {
        val podcastList: MutableList<Podcast?> = ArrayList(listOf(*podcasts))
        val thePodcasts = PodcastModule()
        thePodcasts.podcasts = podcastList.filterNotNull()
        val filteredModules: MutableList<Module?> = ArrayList<Module?>(mutableListOf(thePodcasts))
        addSubcriptionBannerModule(filteredModules)

        // The result is [banner, podcasts] when the banner applies, otherwise [podcasts].
        return SubscriberModules(modules = filteredModules.filterNotNull())
    }

    private suspend fun fetchSubscriptionData(): FrontResponse? {
        val page = SubscriberPage.getPageFromTitle(
            savedStateHandle.get<String?>(CURRENT_PAGE_KEY) ?: pages[0].title
        )
        return try {
            withContext(dispatcher) {
                // last() waits for the flow to complete and keeps only the final emission; a null
                // emission yields null.
                AppModule.apiManager.loadSubscriptionTab(page).last()?.response
            }
        } catch (e: Exception) {
            // Only ApiException and SocketTimeoutException are reported and turned into null.
            // Everything else is rethrown, including CancellationException, so a cancelled load
            // stops instead of publishing.
            when (e) {
                is ApiException, is SocketTimeoutException -> {
                    crashManager.reportNonfatal(e, "SubscriptionTabViewModel: fetchSubscriberModules ${page.title} ${e.message}")
                    null
                }
                else -> throw e
            }
        }
    }

    private var paywallJob: Job? = null
    fun requirePaywall() {
        paywallJob?.cancel()
        // Collects status on the dispatcher until NotSubscribed or Subscribed arrives, then
        // cancels its own scope to stop. Any other status keeps the collection waiting. A second
        // call replaces the earlier watcher.
        paywallJob = viewModelScope.launch(dispatcher) {
            // Ensure user is unlocked or skip if already subscribed
            repository.subscribedState
                .collect { status ->
                    // Commands
                    when (status) {
                        is SubscriptionStatus.NotSubscribed -> {
                            // The event is posted after 400 ms; a cancel in that window suppresses
                            // it.
                            delay(400)
                            AppModule.eventBus.post(
                                BaseProfileFragment.Subscriptions(
                                    flow = SubscriptionFlow.FreeToSubscribed.value,
                                )
                            )
                        }
                        else -> {}
                    }

                    // Escape
                    when (status) {
                        is SubscriptionStatus.NotSubscribed, is SubscriptionStatus.Subscribed -> cancel()
                        else -> {}
                    }
                }
        }
    }

    /**
     * Stops a pending paywall watcher so no event is posted after the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        paywallJob?.cancel()
        paywallJob = null
    }
}
