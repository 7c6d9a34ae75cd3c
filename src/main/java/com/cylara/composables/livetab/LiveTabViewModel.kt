/*
 * Loads the live tab's modules and publishes them as view state. loadContent fetches the live page
 * front on the injected dispatcher and turns its data into modules. It inserts a subscription
 * banner when eligible, drops empty modules and, when local modules appear, asks the local news
 * manager to refresh through the registered listener. Subscription changes re-run loadContent.
 * Later local news callbacks patch the current state through localModuleDataUpdated and
 * localNewsStateUpdated instead of fetching again.
 */
package com.cylara.composables.livetab

import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.InitializerViewModelFactoryBuilder
import com.cylara.composables.BaseTabViewModel
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.utils.onSubscriptionChange
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.model.api.BaseApiManager
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.api.ApiException
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Module
import com.cylara.model.modules.SubscriptionBannerModule
import com.cylara.model.modules.filterNonEmptyModules
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.Config
import com.cylara.model.structures.FrontResponse
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LiveTabViewModel(
    private val dispatcher: CoroutineDispatcher,
    private val repository: BedrockRepository,
) : BaseTabViewModel(), KoinComponent {

    /**
     * Both are resolved through Koin, and modelStore is read in init, so Koin must be started
     * before this view model is constructed.
     */
    private val crashManager: CrashManager by inject()
    private val modelStore: ModelStore by inject()

    val localNewsManager = AppModule.localNewsManager

    /**
     * Set from outside; while null, loadContent skips the local news refresh even when local
     * modules are present and shown.
     */
    var localItemLoaderListener: LocalItemLoaderListener? = null

    val subscriptionBannerData: Config.SubscriptionBanner?

    val accountStatus = repository.accountStatus

    init {
        // Each subscription change reported through the repository reloads the whole tab,
        // including the banner decision in parseModules.
        onSubscriptionChange(repository) {
            loadContent()
        }
        subscriptionBannerData = modelStore.appConfig.subscriptionBanner
    }

    override fun loadContent() {
        // When offline, no job is started and any running load is cancelled.
        if (!connectivityHelper.isConnected()) {
            setOffline()
            return
        }

        // Cancelling first keeps one load in flight, so an older load stops at its next suspension
        // point instead of overwriting a newer result.
        getJob()?.cancel()
        setJob(viewModelScope.launch {
            _viewState.update { viewState.value.copy(isLoading = true) }
            // A null response, from an API error or timeout, still ends the load with an empty
            // module list and no tracking, and no error is shown.
            val response = fetchData()
            var modules = LiveModules()
            var analytics: Analytics? = null

            if (response != null) {
                modules = parseModules(response)
                NBCLog.debugWithMetadata(
                    "LIVE_TAB",
                    "modules(List<Module>)",
                    "${this::class.simpleName} > loadContent > fetchModules",
                    "modules: ${modules.modules.size}"
                )

                // The refresh needs all three: local modules in the parsed list, a SHOW state from
                // the manager and a registered listener.
                if (modules.hasLocalNewsModules &&
                    localNewsManager?.moduleState == LocalNewsManager.ModuleState.SHOW) {
                    localItemLoaderListener?.let {
                        localNewsManager?.updateData(it)
                    }
                }

                analytics = response.tracking
                trackAnalytics?.invoke(analytics)
            }

            // This delay also runs after a failed fetch, so isLoading stays true for at least 300
            // ms per load.
            delay(300)

            _viewState.update {
                viewState.value.copy(
                    isLoading = false,
                    modules = modules.modules,
                    tracking = analytics,
                    localNewsDataReceived = localNewsManager?.newsReceived ?: false,
                    localWeatherDataReceived = localNewsManager?.weatherReceived ?: false,
                    isOffline = false,
                )
            }
        })
    }

    /**
     * hasLocalNewsModules is computed before empty modules are filtered out, so it can be true
     * even when modules holds no local module.
     */
    data class LiveModules(
        val modules: List<Module> = emptyList(),
        val hasLocalNewsModules: Boolean = false,
    )

    private fun parseModules(response: FrontResponse): LiveModules {
        val modules = mutableListOf<Module>().apply {
            // A null data array or null entries give an empty or shorter list, not a failure.
            addAll(response.data?.toList()?.filterNotNull() ?: emptyList())
        }

        addSubscriptionBannerModule(modules)

        val localNewsTypes = listOf(LocalNewsModule::class, FastChannelsModule::class)
        /**
         * The check compares exact classes, so a subclass of LocalNewsModule or FastChannelsModule
         * does not count.
         */
        val hasLocalModules = modules.any { it::class in localNewsTypes }

        return LiveModules(filterNonEmptyModules(modules), hasLocalModules)
    }

    private fun addSubscriptionBannerModule(modules: MutableList<Module>) {
        val isSubscribed = AppModule.bedrockRepository.isSubscribed()
        // The feature value is cast to Boolean, so any non-Boolean value throws here and fails the
        // load.
        val isBannerEnabled = logAndGetFeatureValue(ConfigManager, Features.subscriptionBanner) as Boolean
        // only add the subscription banner when the feature is on and the user is not subscribed
        if (!isBannerEnabled || isSubscribed) {
            return
        }
        val liveVideoIndex = modules.indexOfFirst { it is LiveVideoModule }
        val subscriptionBannerModule = SubscriptionBannerModule()

        // For [LiveVideo, A] the index is 0, so the result is [LiveVideo, Banner, A]; for [A,
        // LiveVideo] the index is 1, so the result is [Banner, A, LiveVideo].
        val finalIndex = when (liveVideoIndex != 0) {
            // -1 (default index when no live video module) => first index is 0)
            // not 0 (live video module not first index) => first index is 0
            true -> 0
            // 0 (live video module is first) => first index is 1
            false -> liveVideoIndex + 1
        }
        modules.add(finalIndex, subscriptionBannerModule)
    }

    fun localModuleDataUpdated() {
        // Only when newsUpdateInProgress is false, each LocalNewsModule is swapped for a new
        // instance that copies just id and type, so the state holds a different object. All other
        // modules and their order are kept, and the received flags are reread from the manager.
        _viewState.update { state ->
            val modules = mutableListOf<Module>().apply {
                addAll(state.modules.filterIsInstance<Module>().map {
                    when {
                        state.newsUpdateInProgress == false &&
                            it is LocalNewsModule -> {
                            LocalNewsModule().apply {
                                id = it.id
                                type = it.type
                            }
                        }
                        else -> it
                    }
                })
            }

            viewState.value.copy(
                modules = modules,
                localNewsDataReceived = localNewsManager?.newsReceived ?: false,
                localWeatherDataReceived = localNewsManager?.weatherReceived ?: false,
            )
        }
    }

    fun localNewsStateUpdated(newsUpdateInProgress: Boolean) {
        _viewState.update {
            viewState.value.copy(
                newsUpdateInProgress = newsUpdateInProgress
            )
        }
    }

    /**
     * Runs the blocking front load on the dispatcher and takes the response of its last element.
     * ApiException and SocketTimeoutException are reported as nonfatal and yield null, while any
     * other exception is rethrown into the launched coroutine.
     */
    private suspend fun fetchData(): FrontResponse? {
        return try {
            withContext(dispatcher) {
                AppModule.apiManager.loadFrontBlocking(BaseApiManager.LIVE_PAGE_QUERY).last()?.response
            }
        } catch (error: Exception) {
            when (error) {
                is ApiException, is SocketTimeoutException -> {
                    crashManager.reportNonfatal(error, "${LiveTabViewModel::class.simpleName}: fetchData ${error.message}")
                    null
                }
                else -> throw error
            }
        }
    }

    companion object {
        /**
         * Built once on first access; every view model it creates uses Dispatchers.IO and the
         * app-wide bedrock repository.
         */
        val Factory by lazy {
            InitializerViewModelFactoryBuilder()
                .apply {
                    addInitializer(LiveTabViewModel::class) {
                        LiveTabViewModel(
                            Dispatchers.IO,
                            AppModule.bedrockRepository
                        )
                    }
                }.build()
        }
    }
}
