/*
 * Builds and holds a private Koin container for the identity SDK. initKoin creates it from the
 * caller's declaration, the platform module and the core module, and requireIdentityKoin returns
 * its Koin, failing until initKoin has run. Singletons hold shared settings, storage, APIs and
 * loggers, while factories build a fresh repository and coordinators on each lookup.
 */
package com.cylara.identity

import co.touchlab.kermit.Logger
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.configuration.RemoteConfigDataSourceCommon
import com.cylara.identity.coordinators.CreateNewPasswordCoordinator
import com.cylara.identity.coordinators.LoginViewCoordinator
import com.cylara.identity.coordinators.ResetPasswordCoordinator
import com.cylara.identity.coordinators.ThirdPartyAuthCoordinator
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.IdmMobileApiImpl
import com.cylara.identity.network.IdmStorage
import com.cylara.identity.network.IdmStorageImpl
import com.cylara.identity.network.ZeroBounceApi
import com.cylara.identity.network.ZeroBounceMobileApiImpl
import com.cylara.identity.repository.IdmRepository
import com.cylara.identity.repository.IdmRepositoryImpl
import com.cylara.identity.useCase.SdkStartedUseCase
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * A standalone KoinApplication rather than the global Koin context; each initKoin call replaces it
 * with a new graph.
 */
private var koin: KoinApplication? = null

fun requireIdentityKoin(): Koin = koin?.koin ?: error("IdentitySDK has not been started")

internal fun initKoin(appDeclaration: KoinAppDeclaration = {}) {
    koin = koinApplication {
        // Runs the caller's declaration before the SDK modules are loaded.
        appDeclaration()
        modules(getPlatformModule(), coreModule)
    }
}

internal fun onIdentitySDKStarted() {
    SdkStartedUseCase().invoke()
}

fun kermitModule(baseLogger: Logger) = module {
    // A null tag returns the base logger unchanged; a tag such as "IdmApi" yields a logger tagged
    // "[IDM-<version>] IdmApi".
    factory { (tag: String?) ->
        tag?.let { baseLogger.withTag("[IDM-${SharedIdentitySDK.version}] $tag") } ?: baseLogger
    }
}

private val coreModule = module {
    single {
        SharedSettingsHelper(
            get { parametersOf("SharedSettingsHelper") },
            get(named("encryptedSettings")),
            get(named("unencryptedSettings")),
            get()
        )
    }
    single<IdmStorage> { IdmStorageImpl(get()) }
    single<IdmMobileApi> { IdmMobileApiImpl(get { parametersOf("IdmApi") }, get(), get()) }
    // Aliases IdmApi to the IdmMobileApi singleton, so both types resolve to one instance.
    single<IdmApi> { get<IdmMobileApi>() }
    single<ZeroBounceApi> { ZeroBounceMobileApiImpl(get()) }
    single { UserAuthenticationCoordinator(get(), get()) }
    single { MParticleLogger(get(), get(), get(), get()) }
    factory<IdmRepository> { IdmRepositoryImpl(get(), get(), get(), get(), get(), get()) }
    factory { LoginViewCoordinator(get(), get<ZeroBounceApi>(), get { parametersOf("LoginViewCoordinator") }, get(), get()) }
    factory { ThirdPartyAuthCoordinator(get(), get()) }
    factory { ResetPasswordCoordinator(get()) }
    factory { CreateNewPasswordCoordinator(get(), get()) }
    factory { RemoteConfigDataSource(get()) }
    // Separate from the concrete-type factory above, so each lookup builds a new, unshared
    // instance.
    factory<RemoteConfigDataSourceCommon> { RemoteConfigDataSource(get()) }
}
