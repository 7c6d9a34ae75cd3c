/*
 * Builds the Listen tab's content list and publishes it through the view state inherited from
 * BaseTabViewModel. When connected, it fetches podcasts on the injected dispatcher and emits an
 * optional PodcastModule followed by a ListenModule. When offline, it cancels any running load and
 * calls setOffline. Each load cancels the previous job, so only the newest load writes the state.
 * The companion Factory supplies Dispatchers.IO and AppModule.apiManager.
 */
package com.cylara.composables.listen

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.composables.BaseTabViewModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.model.api.ApiException
import com.cylara.model.api.BaseApiManager
import com.cylara.model.modules.ListenModule
import com.cylara.model.modules.PodcastModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.model.structures.PodcastResponse
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ListenTabViewModel(
    private val dispatcher: CoroutineDispatcher,
    private val apiManager: BaseApiManager
) : BaseTabViewModel(), KoinComponent {
    private val crashManager by inject<CrashManager>()
    private val modelStore by inject<ModelStore>()

    /**
     * This is read once during construction, which resolves the lazily injected ModelStore at that
     * moment, so Koin must already provide it.
     */
    private val subscriptionBannerData: Config.SubscriptionBanner? = modelStore.appConfig.subscriptionBanner

    override fun loadContent() {
        if (!connectivityHelper.isConnected()) {
            // Cancelling first stops a load still in flight from later overwriting the offline
            // state.
            job?.cancel()
            setOffline()
        } else {
            job?.cancel()
            job = viewModelScope.launch {
                _viewState.update { viewState.value.copy(isLoading = true) }

                // Order is fixed: the podcast module comes first when present, and ListenModule is
                // always last. For example, a failed podcast fetch yields [ListenModule].
                val data = mutableListOf<Any>()
                fetchPodcasts()?.let { data.add(it) }
                data.add(ListenModule())

                // A successful load also clears any earlier error and the offline flag.
                _viewState.update {
                    viewState.value.copy(isLoading = false, data = data, error = null, isOffline = false)
                }
            }
        }
    }


    private suspend fun fetchPodcasts(): PodcastModule? {
        return try {
            withContext(dispatcher) {
                // Only the last element from loadPodcasts is used. A null element, null response
                // or null podcasts list gives null, so no podcast module is added.
                apiManager.loadPodcasts().last()?.response?.let { response ->
                    val podcastResponse = response as PodcastResponse
                    podcastResponse.podcasts?.let {
                        PodcastModule().apply { podcasts = it.toList() }
                    }
                }
            }
        } catch (e: Exception) {
            // Only API errors and socket timeouts become a reported null. Everything else,
            // including coroutine cancellation from job?.cancel(), is rethrown.
            when (e) {
                is ApiException, is SocketTimeoutException -> {
                    crashManager.reportNonfatal(e, "ListenTabViewModel: fetchPodcasts ${e.message}")
                    null
                }

                else -> throw e
            }
        }
    }

    companion object {
        /**
         * Any ViewModelProvider can build this view model through the factory without arguments of
         * its own.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                ListenTabViewModel(
                    dispatcher = Dispatchers.IO,
                    apiManager = AppModule.apiManager
                )
            }
        }
    }
}
