/*
 * Registers the app-wide Koin bindings. Most are lazy singletons built from the Android context,
 * and a few wrap objects already held by AppModule or FlavorValues, so Koin hands out those same
 * instances. One SharedPreferences file, "AppConfig", backs the text sizer, user ids and the tier
 * and environment preferences. LocationHandler and the OneTrust SDK are factories, so each lookup
 * builds a new object.
 */
package com.cylara.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.play.agesignals.AgeSignalsManager
import com.google.android.play.agesignals.AgeSignalsManagerFactory
import com.cylara.adsupport.AdIdHelper
import com.cylara.application.NBCApplication
import com.cylara.composables.media.VerticalVideoSessionManager
import com.cylara.config.FlavorValues
import com.cylara.injection.AppModule
import com.brarelia.newsappcommon.network.EtagManager
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsCrashManager
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.model.structures.TierPreference
import com.cylara.network.ConnectivityHelper
import com.cylara.push.PushTagManager
import com.cylara.search.AppIndexer
import com.cylara.signal.AgeSignalProvider
import com.cylara.signal.AgeSignalService
import com.cylara.signal.AgeSignalServiceImpl
import com.cylara.utils.InAppRatingManager
import com.cylara.utils.LocationHandler
import com.cylara.utils.LocationHandlerImpl
import com.cylara.utils.ObjectMapperFactory
import com.cylara.utils.UserConfigProvider
import com.cylara.utils.UserConfigProviderImpl
import com.cylara.utils.UserIdUtils
import com.cylara.views.MobileCaptionStyler
import com.cylara.views.PipManager
import com.cylara.views.TextSizer
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import java.util.concurrent.Executor
import kotlinx.serialization.json.Json
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.qualifier
import org.koin.dsl.bind
import org.koin.dsl.module
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdManager

val coreModule = module {
    // Works only when Koin was started with the NBCApplication as its android context; any other
    // Context fails this cast on first lookup.
    single<NBCApplication> { androidContext() as NBCApplication }
    single<Resources> { androidContext().resources }
    single<CredentialManager> { CredentialManager.create(androidContext()) }
    // Payload fields that the target class lacks are skipped instead of failing decoding.
    single { Json { ignoreUnknownKeys = true } }
    single<ObjectMapper> { ObjectMapperFactory.create() }
    single<ConnectivityHelper> { ConnectivityHelper(androidContext()) }
    // Returns whatever AppModule holds when this is first requested; Koin then caches that object.
    single<AdIdHelper> { AppModule.adIdHelper }
    single<PipManager> { PipManager() }
    single<MobileCaptionStyler> { MobileCaptionStyler() }
    single<AppIndexer> { AppIndexer(androidContext()) }
    single<InAppRatingManager> { InAppRatingManager(androidContext()) }
    single<PushTagManager> { PushTagManager() }
    single<LocalNewsManager> {
        // With no flavor-specific manager, the first lookup throws, and so does every
        // LocationHandler lookup, since each one needs this manager.
        FlavorValues.localNewsManager ?: throw IllegalArgumentException(Unit.toString())
    }
    single<CrashManager> { CrashlyticsCrashManager() }
    single<TextSizer> { TextSizer(get<SharedPreferences>(), get<Resources>()) }
    single<AgeSignalsManager> {
        AgeSignalsManagerFactory.create(androidContext().applicationContext)
    }
    single<IAdManager> {
        // The NBCApplication singleton is passed as a plain Context to get the shared ad manager.
        AdManager.getInstance(get<NBCApplication>() as Context)
    }

    // Both session managers are stored under the same type, so callers must pass the matching
    // SessionManagerType qualifier to get either one.
    single<VerticalVideoSessionManager>(qualifier<SessionManagerType.Standard>()) {
        VerticalVideoSessionManager()
    }
    single<VerticalVideoSessionManager>(qualifier<SessionManagerType.Shorts>()) {
        // Differs from the Standard instance only by the false argument passed to its constructor.
        VerticalVideoSessionManager(false)
    }

    // Runs tasks on the main thread; it is the executor passed to AgeSignalServiceImpl below.
    single<Executor> { ContextCompat.getMainExecutor(androidContext()) }
    single { AgeSignalServiceImpl(get<AgeSignalsManager>(), get<Executor>()) } bind AgeSignalService::class

    // AgeSignalService built from the application context
    single<AgeSignalService> { providesAgeSignalService(androidContext()) }

    single<UserConfigProvider> { UserConfigProviderImpl() }

    // the store that the config load fills (AppModule.apiManager)
    single<ModelStore> { AppModule.modelStore }
    // the network layer's etags (the debug menu clears them when it switches the feed tier)
    single<EtagManager> { AppModule.etagManager }

    // Factory, so each injection builds a new handler around the shared LocalNewsManager and
    // AppModule's event tracker.
    factory<LocationHandler> {
        LocationHandlerImpl(get<LocalNewsManager>(), AppModule.eventTracker, androidContext())
    }

    // SharedPreferences + UserIdUtils
    single<SharedPreferences> { providesSharedPreferences(androidContext()) }
    single<UserIdUtils> { UserIdUtils(get<SharedPreferences>()) }
    // Factory, so each injection builds a new SDK object.
    factory { OTPublishersHeadlessSDK(androidContext()) }
    
    // Tier and Bedrock environment preferences
    single<TierPreference> { TierPreference(get<SharedPreferences>()) }
    single<BedrockEnvPreference> { BedrockEnvPreference(get<SharedPreferences>()) }
}

// Provider functions
private fun providesSharedPreferences(context: Context): SharedPreferences {
    // Uses the application context so the singleton never keeps an Activity alive. MODE_PRIVATE
    // limits the file to this app.
    return context.applicationContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
}

private fun providesAgeSignalService(context: Context): AgeSignalService =
    AgeSignalServiceImpl(AgeSignalProvider.provides(context.applicationContext))
