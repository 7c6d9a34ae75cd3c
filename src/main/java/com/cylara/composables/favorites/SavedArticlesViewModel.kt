/*
 * Loads the user's saved articles into a state flow and turns user actions into one-off events.
 * Creating the view model starts a fetch through a lazily built use case that uses the injected
 * favorites HTTP client. The screen collects state for the list and the refresh flag, and collects
 * events to open an article or close.
 */
package com.cylara.composables.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.injection.AppModule
import com.cylara.model.structures.Story
import com.cylara.usecases.FetchFavoritesUseCase

import io.ktor.client.HttpClient

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class SavedArticlesViewModel :
    ViewModel(),
    KoinComponent {
    private val favoritesHttpClient: HttpClient by inject(named("FavoritesHttpClient"))
    /**
     * Built on first use, which happens during the refresh started in init.
     */
    private val fetchFavoritesUseCase by lazy {
        FetchFavoritesUseCase(
            favoritesHttpClient,
            AppModule.bedrockRepository,
        )
    }

    private val _state = MutableStateFlow(UiState())
    val state = _state.asStateFlow()
    /**
     * With no replay, an event emitted while nothing collects is dropped. The extra slot lets one
     * emit finish without suspending on a slow collector.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    init {
        refreshSavedArticles()
    }

    sealed interface Event {
        data class View(
            val article: Story,
        ) : Event

        data object Close : Event
    }

    fun refreshSavedArticles() {
        // Set before launching, so the refresh flag shows at once.
        _state.update { it.copy(isRefreshing = true) }

        viewModelScope.launch {
            // A failed fetch or a missing list both become an empty list. So articles is null only
            // until the first fetch completes.
            val savedFavorites =
                fetchFavoritesUseCase()
                    .getOrNull()
                    ?.articles ?: emptyList()

            _state.update { it.copy(articles = savedFavorites, isRefreshing = false) }
        }
    }

    fun onDismiss() {
        NBCAnalyticsImplementation.trackPageClick(AnalyticsPageClickedType.CLOSE.value)
        // Tracks the close click before the event is emitted.
        viewModelScope.launch { _events.emit(Event.Close) }
    }

    fun onViewArticle(article: Story) {
        viewModelScope.launch { _events.emit(Event.View(article)) }
    }

    data class UiState(
        val articles: List<Story>? = null,
        val isRefreshing: Boolean = false,
    )
}
