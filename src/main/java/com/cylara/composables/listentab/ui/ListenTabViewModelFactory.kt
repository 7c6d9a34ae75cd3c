/*
 * Provides a lazily built ViewModelProvider.Factory that constructs ListenTabViewModel from a new
 * stream resolver, the IO dispatcher, a TuneIn reporting repository, and the event tracker, cast
 * manager and TuneIn config held by AppModule. The factory is created once, on first access, while
 * every view model it creates runs createListenTabViewModel again.
 */
package com.cylara.composables.listentab.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.cylara.composables.listentab.data.TuneInReportingApi
import com.cylara.composables.listentab.data.TuneInReportingRepositoryImpl
import com.cylara.composables.listentab.data.TuneReportingApiBuilder
import com.cylara.composables.listentab.data.domain.StreamResolverImpl
import com.cylara.injection.AppModule

import kotlinx.coroutines.Dispatchers

object ListenTabViewModelFactory {
    val factory: ViewModelProvider.Factory by lazy {
        viewModelFactory {
            initializer {
                createListenTabViewModel()
            }
        }
    }

    private fun createListenTabViewModel(): ListenTabViewModel {
        val streamResolver = StreamResolverImpl()
        val ioDispatcher = Dispatchers.IO
        val eventTracker = AppModule.eventTracker
        val castManager = AppModule.castManager
        // Read at creation time, so each view model gets the TuneIn config current at that moment.
        val tuneInConfig = AppModule.modelStore.appConfig.tuneIn
        val repository = TuneInReportingRepositoryImpl(reportingApi)

        return ListenTabViewModel(
            streamResolver,
            ioDispatcher,
            eventTracker,
            repository,
            castManager,
            tuneInConfig
        )
    }

    /**
     * A getter rather than a stored value, so every read builds a new API client with console
     * logging off.
     */
    private val reportingApi: TuneInReportingApi
        get() = TuneReportingApiBuilder()
            .toggleConsoleLogging(false)
            .build()
}
