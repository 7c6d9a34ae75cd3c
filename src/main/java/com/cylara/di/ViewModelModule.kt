/*
 * Registers view models with Koin, each built fresh on request, mixing Koin-resolved dependencies
 * with objects taken directly from AppModule and NBCAnalyticsImplementation. AppConfigProvider is
 * the one shared instance, and two factories expect caller-supplied parameters.
 */
package com.cylara.di

import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.accounts.ManageProfileViewModel
import com.cylara.composables.subscriptions.AppConfigProvider
import com.cylara.composables.subscriptions.AppConfigProviderImpl
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.content.ContentPreferencesViewModel
import com.cylara.composables.watchtab.WatchTabViewModel
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.mediators.PurchaseMediator
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.podcasts.PodcastViewModel
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.utils.UserConfigProvider
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.qualifier.named
import org.koin.dsl.module

val viewModelModule = module {
    // Declared as a single, so every SubscriptionViewModel receives the same AppConfigProvider.
    single<AppConfigProvider> { AppConfigProviderImpl() }
    factory {
        ManageProfileViewModel(
            AppModule.bedrockRepository,
            get<SocialAuth>(),
            NBCAnalyticsImplementation
        )
    }

    // Callers must pass a Config.SubscriptionInfo as a parameter, and each view model gets its own
    // newly built PurchaseMediator.
    factory { params ->
        SubscriptionViewModel(
            params.get<Config.SubscriptionInfo>(),
            AppModule.bedrockRepository,
            get<SocialAuth>(),
            NBCAnalyticsImplementation,
            get<UserConfigProvider>(),
            PurchaseMediator(SubscriptionManager, AppModule.bedrockRepository, get<CrashManager>()),
            get<AppConfigProvider>(),
            ioDispatcher = get<CoroutineDispatcher>(named("IO"))
        )
    }

    // The second argument comes from the caller's parameters, its type inferred from the
    // constructor.
    factory { params ->
        ContentPreferencesViewModel(AppModule.bedrockRepository, params.get())
    }

    // The untyped get() resolves by the type of the third constructor parameter.
    factory {
        PodcastViewModel(
            AppModule.bedrockRepository,
            AppModule.apiManager,
            get(),
            get<ModelStore>(),
            dispatcher = get<CoroutineDispatcher>(named("IO")))
    }
    // Fails on request unless a CoroutineDispatcher is bound under the "IO" qualifier.
    factory{
        WatchTabViewModel(
            dispatcher = get<CoroutineDispatcher>(qualifier = named("IO")),
            crashManager = get<CrashManager>())
    }
}
