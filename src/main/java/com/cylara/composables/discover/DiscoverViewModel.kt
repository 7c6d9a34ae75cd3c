/*
 * Drives the Discover tab: loadContent checks connectivity and whether the WebView package is
 * installed, then fetches the Discover page on the injected dispatcher and publishes its modules
 * and tracking through one state flow. Each load first cancels the job held by the base class, so
 * only the latest fetch writes its results. A null fetch result, meaning no new data, an API error
 * or a timeout, still hides the loader and leaves an empty module list. Clearing the view model
 * cancels the job and drops it.
 */
package com.cylara.composables.discover

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.composables.BaseTabViewModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.model.api.ApiException
import com.cylara.model.api.NoNewDataException
import com.cylara.model.modules.DiscoverModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.DiscoverResponse
import com.cylara.utils.WebViewUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The dispatcher runs the blocking network call, so a test can pass its own dispatcher instead of
 * IO.
 */
class DiscoverViewModel(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseTabViewModel(), KoinComponent {

    // State
    private val _discoverViewState = MutableStateFlow(DiscoverViewState())
    val discoverViewState: StateFlow<DiscoverViewState> = _discoverViewState.asStateFlow()

    // Dependencies
    private val crashManager: CrashManager by inject()

    companion object {
        // The lazy factory always builds the view model with Dispatchers.IO.
        val Factory: ViewModelProvider.Factory by lazy {
            viewModelFactory {
                initializer {
                    DiscoverViewModel(Dispatchers.IO)
                }
            }
        }
    }

    override fun loadContent() {
        // The offline check comes before the WebView check, so with no connection only the offline
        // state is set.
        if (!connectivityHelper.isConnected()) {
            setOffline()
            return
        }
        if (!WebViewUtils.isPackageInstalled()) {
            // Only the two flags change here; the loading flag and the modules keep their previous
            // values.
            _discoverViewState.update {
                it.copy(isOffline = false, isWebViewMissing = true)
            }
            return
        }
        // Cancelling the previous job stops two overlapping loads from racing to write the state.
        getJob()?.cancel()
        setJob(viewModelScope.launch {
            // Show loader on initial load
            _discoverViewState.update {
                it.copy(isLoading = true)
            }

            // Get DiscoverPage data
            val discoverData = fetchDiscoverData()
            // A null result gives empty modules and null tracking, so old content is cleared
            // rather than kept.
            val discoverPage = discoverData?.response as DiscoverResponse?
            val modules = discoverPage?.data?.filterNotNull() ?: emptyList()
            val tracking = discoverPage?.tracking
            if (discoverPage != null) {
                // Analytics fire only when a page arrived, and only if a tracking callback is set.
                trackAnalytics?.invoke(discoverPage.tracking)
            }
            // If the job is cancelled during this pause, the final state update never runs.
            delay(300)

            // Hide loader on data load complete
            _discoverViewState.update {
                // Both error flags are reset, so a successful load replaces an earlier offline or
                // missing WebView screen.
                it.copy(
                    isLoading = false,
                    discoverModules = modules,
                    tracking = tracking,
                    isOffline = false,
                    isWebViewMissing = false
                )
            }
        })
    }

    /* Fetch Discover Data from the backend API and return the ModelStore.ResponseData
     * @return ModelStore.ResponseData? - The response data containing DiscoverResponse, or null on no new data,
     * API errors and timeouts
     * @throws Exception - Any other exception is rethrown
     */
    private suspend fun fetchDiscoverData(): ModelStore.ResponseData<*>? {
        return try {
            withContext(dispatcher) {
                // toBlocking().first() blocks the thread until the first emission, which is why it
                // runs inside withContext(dispatcher).
                AppModule.apiManager.loadDiscoverPage()
                    .toBlocking()
                    .first()
            }
        } catch (ex: Exception) {
            when (ex) {
                is NoNewDataException -> {
                    // No new data
                    null
                }

                is ApiException, is java.net.SocketTimeoutException -> {
                    // The exception message is appended to the report label before reporting it as
                    // nonfatal.
                    crashManager.reportNonfatal(ex, "DiscoverViewModel: fetchDiscoverData " + ex.message)
                    null
                }

                else -> {
                    throw ex
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is already cancelled by this point; clearing the reference releases the
        // job.
        getJob()?.cancel()
        setJob(null)
    }

    data class DiscoverViewState(
        val isLoading: Boolean = false,
        val discoverModules: List<DiscoverModule> = emptyList(),
        val tracking: Analytics? = null,
        val isOffline: Boolean = false,
        val isWebViewMissing: Boolean = false
    )
}
