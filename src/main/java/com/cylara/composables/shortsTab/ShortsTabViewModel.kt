/*
 * Loads the shorts tab content. loadContent checks connectivity, cancels any earlier load, fetches
 * the front response on the injected dispatcher, keeps only its vertical video modules and
 * publishes them in the shared view state. Only API errors and socket timeouts are caught and
 * reported as nonfatal, and they produce an empty module list rather than an error state. The
 * Factory builds instances that use the IO dispatcher and the app's crash manager.
 */
package com.cylara.composables.shortsTab

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.cylara.composables.BaseTabViewModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.ApiException
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.structures.FrontResponse

import java.net.SocketTimeoutException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.update

class ShortsTabViewModel(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val crashManager: CrashManager? = null
) : BaseTabViewModel() {

    /**
     * Retrieves the data for the shorts tab.
     */
    override fun loadContent() {
        // When offline, the method returns before any request is made.
        if (AppModule.connectivityHelper.isConnected(AppModule.context).not()) {
            setOffline()
            return
        }

        // Cancelling first means only the latest load can write to the view state.
        getJob()?.cancel()
        setJob(viewModelScope.launch {
            _viewState.update { viewState.value.copy(isLoading = true) }

            // Null here means either a reported API or timeout failure, or a response that was
            // absent or empty.
            val data = fetchShortsData()

            val modules = data?.let {
                val modules = parseShortsData(it)
                NBCLog.debugWithMetadata(
                    "SHORTS_TAB",
                    "modules(List<Module>)",
                    "ShortsTabViewModel > loadShortsTab > fetchShortsdata",
                    "modules: " + modules.size
                )
                // Analytics are sent only when a response arrived.
                trackAnalytics?.invoke(it.tracking)
                modules
            } ?: emptyList()

            // isOffline is cleared even when the fetch failed, because connectivity was confirmed
            // above.
            _viewState.update {
                viewState.value.copy(
                    isLoading = false,
                    modules = modules,
                    tracking = data?.tracking,
                    isOffline = false
                )
            }
        })
    }

    // Retrieves the data from the Api for the shorts tab.
    private suspend fun fetchShortsData(): FrontResponse? = try {
        withContext(dispatcher) {
            (AppModule.apiManager.loadShortsTab().last()?.response as FrontResponse?)
        }
    } catch (error: Exception) {
        // Any other exception is rethrown without being reported.
        when (error) {
            is ApiException, is SocketTimeoutException -> {
                crashManager?.reportNonfatal(error, "ShortsTabViewModel: fetchShortsData ${error.message}")
                null
            }

            else -> throw error
        }
    }

    // Parses the Shorts tab data into the list of vertical video modules it contains.
    private fun parseShortsData(frontResponse: FrontResponse): List<VerticalVideoModule> {
        // For example, data of [VerticalVideoModule, null, another module type] yields a
        // one-element list, and null data yields an empty list.
        return frontResponse.data?.toList().orEmpty()
            .filterNotNull()
            .map { it as? VerticalVideoModule }
            .filterNotNull()
    }

    companion object {
        /**
         * Provides the default [ViewModelProvider.Factory] for the ShortsTabViewModel.
         * This factory uses [Dispatchers.IO] for coroutine operations and the app's [CrashManager].
         */
        val Factory: ViewModelProvider.Factory by lazy {
            viewModelFactory {
                initializer {
                    ShortsTabViewModel(
                        dispatcher = Dispatchers.IO,
                        crashManager = AppModule.crashManager
                    )
                }
            }
        }
    }
}
