/*
 * Supplies a ViewModelProvider.Factory that builds AudioStreamsViewModel from Koin-injected
 * services, the shared bedrock repository, the IO dispatcher, the app config's tuneIn settings and
 * a TuneIn reporting repository. The injected fields resolve lazily, so Koin must be running
 * before the factory creates a view model.
 */
package com.cylara.composables.audiostreams.ui

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.cylara.chromecast.CastManager
import com.cylara.composables.audiostreams.data.TuneInReportingApi
import com.cylara.composables.audiostreams.data.TuneInReportingRepositoryImpl
import com.cylara.composables.audiostreams.data.TuneReportingApiBuilder
import com.cylara.composables.audiostreams.data.domain.StreamResolverImpl
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.utils.UserIdUtils
import kotlinx.coroutines.Dispatchers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object AudioStreamsViewModelFactory : KoinComponent {
    private val userIdUtils by inject<UserIdUtils>()
    private val castManager by inject<CastManager>()
    private val modelStore by inject<ModelStore>()

    /**
     * Created once on first access, but its initializer runs for each new view model. Each one
     * gets a fresh StreamResolverImpl and reporting repository, and tuneIn is read from the app
     * config at that moment.
     */
    val Factory: ViewModelProvider.Factory by lazy {
        viewModelFactory {
            initializer {
                AudioStreamsViewModel(
                    streamResolver = StreamResolverImpl(),
                    ioDispatcher = Dispatchers.IO,
                    castManager = castManager,
                    bedrockRepository = AppModule.bedrockRepository,
                    tuneIn = modelStore.getAppConfig().tuneIn,
                    reportingRepository = TuneInReportingRepositoryImpl(
                        api = reportingApi,
                        userIdUtils = userIdUtils
                    )
                )
            }
        }
    }

    /**
     * A getter rather than a stored value, so every read builds a new API with console logging
     * off.
     */
    private val reportingApi : TuneInReportingApi
        get() = TuneReportingApiBuilder()
            .toggleConsoleLogging(false)
            .build()
}
