/*
 * Loads the watch page for a tab. loadContent checks connectivity, fetches a FrontResponse on the
 * injected dispatcher, drops null and empty modules, reports the page's tracking data, and then
 * publishes the modules plus news and weather flags into the shared view state. When the page
 * holds local news or fast channel modules and the local news manager shows its module, it also
 * asks the manager to refresh through localItemLoaderListener. The two local-news methods later
 * patch the same view state as the manager reports progress and results.
 */
package com.cylara.composables.watchtab

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.composables.BaseTabViewModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.api.ApiException
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Module
import com.cylara.model.modules.filterNonEmptyModules
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.FrontResponse
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatchTabViewModel(
    private val dispatcher: CoroutineDispatcher,
    private val crashManager: CrashManager
) : BaseTabViewModel() {

    data class WatchModules(
        val modules: List<Module> = emptyList(),
        val hasLocalNewsModules: Boolean = false
    )

    val localNewsManager = AppModule.localNewsManager
    /**
     * Must be assigned before loadContent runs; while it is null, the local data refresh is
     * skipped.
     */
    var localItemLoaderListener: LocalItemLoaderListener? = null

    companion object {
        val Factory: ViewModelProvider.Factory by lazy {
            viewModelFactory {
                initializer {
                    WatchTabViewModel(Dispatchers.IO, AppModule.crashManager)
                }
            }
        }
    }

    override fun loadContent() {
        // The offline branch cancels a load that is already running (setOffline), so it cannot
        // write its results over the offline state.
        if (!AppModule.connectivityHelper.isConnected(AppModule.context)) {
            setOffline()
            return
        }

        // Only the newest load may write state; a cancelled job also skips its final update, even
        // during the delay.
        getJob()?.cancel() // cancel current job if in progress
        setJob(viewModelScope.launch {
            _viewState.update { viewState.value.copy(isLoading = true) }

            var watchModules = WatchModules(emptyList(), false)
            var tracking: Analytics? = null
            fetchWatchData()?.let { frontResponse ->
                watchModules = parseWatchModules(frontResponse).also { parsedWatchModules ->
                    NBCLog.debugWithMetadata("WATCH_TAB", "modules(List<Module>)", "WatchTabViewModel > loadWatchTab > fetchWatchModules", "modules: ${parsedWatchModules.modules.size}")
                    // Uses the flag computed before empty modules were filtered, so a local module
                    // that was dropped still triggers the refresh.
                    if (parsedWatchModules.hasLocalNewsModules) {
                        if (localNewsManager?.moduleState == LocalNewsManager.ModuleState.SHOW) {
                            localItemLoaderListener?.let {
                                localNewsManager.updateData(it)
                            }
                        }
                    }
                }
                tracking = frontResponse.tracking
                trackAnalytics?.invoke(tracking)
            }

            // Loading stays true for an extra 300 ms after the fetch completes, even when the
            // fetch failed.
            delay(300)

            _viewState.update {
                viewState.value.copy(
                    isLoading = false,
                    modules = watchModules.modules,
                    tracking = tracking,
                    localNewsDataReceived = localNewsManager?.newsReceived ?: false,
                    localWeatherDataReceived = localNewsManager?.weatherReceived ?: false,
                    isOffline = false
                )
            }
        })
    }

    /**
     * parse modules from the response
     * @return WatchModules the parsed watch modules data class
     */
    private fun parseWatchModules(response: FrontResponse): WatchModules {
        // convert the array to list of modules
        val modulesList = (response.data?.toList() ?: emptyList()).filterNotNull()
        // Determine if the module list contains local modules
        val localModuleClasses = listOf(LocalNewsModule::class, FastChannelsModule::class)
        // Matches exact classes only, so subclasses of these modules do not count. For data
        // [LocalNewsModule, null, X], the list has two items and the flag is true.
        val hasLocalModules = modulesList.any {
            it::class in localModuleClasses
        }
        val filteredModulesList = filterNonEmptyModules(modulesList)

        return WatchModules(filteredModulesList, hasLocalModules)
    }

    fun localModuleDataUpdated() { // TODO need to devise a better way of handling this nonsense. Should update ui and not update modules
        _viewState.update { currentState ->
            viewState.value.copy(
                modules = currentState.modules.map {
                    // Only when newsUpdateInProgress is exactly false is each LocalNewsModule
                    // replaced by a new instance that carries over just id and type. Other
                    // modules, and all modules while an update is in progress, stay as they are.
                    if (currentState.newsUpdateInProgress == false && it is LocalNewsModule) LocalNewsModule().apply { id = it.id; type = it.type } else it
                },
                localNewsDataReceived = AppModule.localNewsManager?.newsReceived ?: false,
                localWeatherDataReceived = AppModule.localNewsManager?.weatherReceived ?: false
            )
        }
    }

    fun localNewsStateUpdated(newsUpdateInProgress:Boolean) {
        _viewState.update { viewState.value.copy(
            newsUpdateInProgress = newsUpdateInProgress
        ) }
    }

    private suspend fun fetchWatchData(): FrontResponse? {
        return try {
            withContext(dispatcher) {
                // Takes the last item loaded and casts its response; any exception other than the
                // two caught below, such as a failed cast, reaches the caller.
                AppModule.apiManager.loadWatchV2Page().last()?.response as FrontResponse?
            }
        } catch (e: Exception) {
            // These failures are reported as nonfatal and yield null, so loadContent publishes an
            // empty module list with null tracking and makes no analytics call.
            if (e is ApiException || e is SocketTimeoutException) {
                crashManager.reportNonfatal(e, "WatchTabViewModel: fetchWatchModules ${e.message}")
                null
            } else {
                throw e
            }
        }
    }
}
