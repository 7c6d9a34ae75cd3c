/*
 * Sets up Koin dependency injection for the Android side of the identity SDK. The top-level module
 * binds two key-value stores, one encrypted and one plain, each registered under its own name,
 * plus factories that build a new view model on each request. `startIdentitySdk` builds a Kermit
 * logger, then a second module that exposes the caller's configs, event logger and remote-config
 * provider as singletons. It hands that module and the logger to Koin. The Android `Context`
 * registered there is what the `get<Context>()` calls in these definitions resolve to.
 */
package com.cylara.identity

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import co.touchlab.kermit.Logger
import co.touchlab.kermit.StaticConfig
import co.touchlab.kermit.platformLogWriter
import com.cylara.identity.config.AuthenticationConfig
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.config.LinksConfig
import com.cylara.identity.configuration.RemoteConfigDataSource
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.coordinators.UserAuthenticationCoordinator
import com.cylara.identity.log.CrashReporter
import com.cylara.identity.log.getAsLogWriter
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.viewmodels.CompleteProfileViewModel
import com.cylara.identity.viewmodels.CreateNewPasswordViewModel
import com.cylara.identity.viewmodels.CreateProfileWithEmailViewModel
import com.cylara.identity.viewmodels.LoginViewModel
import com.cylara.identity.viewmodels.ResetPasswordViewModel
import com.cylara.identity.viewmodels.ThirdPartyCreateProfileViewModel
import com.cylara.identity.viewmodels.WhatsIncludedViewModel
import com.russhwolf.settings.AndroidSettings
import com.russhwolf.settings.Settings
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * [platformModule] defines platform-specific definitions for Android.
 *
 * This module provides:
 * 1. Encrypted and Unencrypted [Settings].
 * 2. Factory definitions for Identity ViewModels.
 */
val platformModule = module {
/**
 * Provides [AndroidSettings] backed by [EncryptedSharedPreferences].
 *
 * Registered as a singleton.
 */
single<Settings>(named("encryptedSettings")) {
        // The `Context` comes from the `androidContext` registration made when Koin starts, so
        // this singleton can only be created after that.
        val context: Context = get()
        // Key names are encrypted with deterministic AES256-SIV so the same key always maps to the
        // same stored entry. Values use AES256-GCM. Consumers must ask for
        // `named("encryptedSettings")` to get this store rather than the plain one.
        EncryptedSharedPreferences.create(
                context,
                "IDM_SDK_SETTINGS_ENCRYPTED_V4",
                MasterKey.Builder(get<Context>())
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        ).let { AndroidSettings(it) }
    }

    /**
     * Provides standard [AndroidSettings] (SharedPreferences) for non-sensitive data.
     */
    single<Settings>(named("unencryptedSettings")) {
        // The Factory opens the SharedPreferences file with this name, which is kept separate from
        // the encrypted store's file.
        AndroidSettings.Factory(get()).create("IDM_SDK_SETTINGS_V4")
    }

/**
 * Registers the [LoginViewModel] factory.
 */
factory {
        // Unnamed `get()` arguments are resolved by parameter type. The explicit type arguments
        // pin which binding is used, and the named arguments bind by parameter name, so reordering
        // the constructor does not break them.
        LoginViewModel(
                get(),
                get(),
                get<MParticleLogger>(),
                loginRemoteConfigDataSource = get<RemoteConfigDataSource>(),
        )
    }

/**
 * Registers the [CompleteProfileViewModel] factory.
 */
factory {
        CompleteProfileViewModel(
                get(),
                idmRepository = get(),
                get<MParticleLogger>(),
                loginRemoteConfigDataSource = get<RemoteConfigDataSource>(),
        )
    }

/**
 * Registers the [CreateProfileWithEmailViewModel] factory.
 * Used for the standard email registration flow.
 */
factory {
        CreateProfileWithEmailViewModel(
                get(),
                get<MParticleLogger>(),
                loginRemoteConfigDataSource = get<RemoteConfigDataSource>(),
                )
    }

/**
 * Registers the [ThirdPartyCreateProfileViewModel] factory.
 */
factory {
        ThirdPartyCreateProfileViewModel(
                get(),
                get<MParticleLogger>(),
                loginRemoteConfigDataSource = get<RemoteConfigDataSource>()
        )
    }

/**
 * Registers the [WhatsIncludedViewModel] factory.
 */
factory {
        // Being a factory, each injection site gets a new view model, so no state is shared
        // between screens.
        WhatsIncludedViewModel(
                get<MParticleLogger>(),
                loginCoordinator = get<UserAuthenticationCoordinator>()
        )
    }

/**
 * Registers the [ResetPasswordViewModel] factory.
 * Handles password reset request submissions.
 */
factory {
        ResetPasswordViewModel(
                get<MParticleLogger>(),
                resetPasswordCoordinator = get()
        )
    }

/**
 * Registers the [CreateNewPasswordViewModel] factory.
 */
factory {
        CreateNewPasswordViewModel(
                get<MParticleLogger>(),
                createNewPasswordCoordinator = get()
        )
    }
}

/**
 * Entry point for SDK integration.
 */
fun startIdentitySdk(
        context: Context,
        eventLogger: EventLogger,
        remoteConfigProvider: RemoteConfigProvider,
        platformConfigs: IdentityConfig
) {
    val logger: Logger = initKermit(CrashReporter.CRASHLYTICS)
    logger.w { "Starting Identity SDK" }
    // This local val shadows the top-level `platformModule` inside this function. The name below
    // refers only to the module built here.
    val platformModule =
            module {
                // Destructuring takes the first four `componentN` values of `IdentityConfig` by
                // declaration order, so reordering that class's properties would swap these
                // values.
                val (baseClientId, baseURL, baseAppLocale, baseTenant) = platformConfigs
                // When the Google auth config has no `clientType`, the client type falls back to
                // "identity_sdk".
                val idmContext =
                        IDMContext(
                                baseClientId = baseClientId,
                                baseURL = baseURL,
                                baseAppLocale = baseAppLocale,
                                baseTenant = baseTenant,
                                googleClientType = platformConfigs.authentication.google.clientType ?: "identity_sdk"
                        )
                // `get()` resolves the `Context` registered by `androidContext` below. The
                // singleton is created lazily on first request, after Koin has started.
                single<DeviceContext> { AndroidDeviceContext(get()) }
                single<IDMContext> { idmContext }
                // These singletons return the very instances the caller passed in, so the caller
                // and the SDK share them.
                single<EventLogger> { eventLogger }
                single<RemoteConfigProvider> { remoteConfigProvider }
                single<AuthenticationConfig> { platformConfigs.authentication }
                single<LinksConfig> { platformConfigs.links }
            }

    initKoin {
        // Registers `context` so every `get<Context>()` in the modules can resolve.
        androidContext(context)
        modules(
                kermitModule(logger),
                platformModule
        )
    }
}

/*
 * Helper function to create a Kermit logger instance
 * with platform-specific logging capabilities
 */
private fun initKermit(crashReporter: CrashReporter): Logger {
    // `listOfNotNull` drops the crash-reporter writer when `getAsLogWriter` returns null, leaving
    // only the platform writer.
    val config =
            StaticConfig(
                    logWriterList =
                            listOfNotNull(
                                    platformLogWriter(),
                                    getAsLogWriter(crashReporter),
                            ),
            )
    // The tag embeds `SharedIdentitySDK.version`, so each log line shows which SDK build produced
    // it.
    return Logger(
            config = config,
            tag = "[IDM-${SharedIdentitySDK.version}] IdentitySDK",
    )
}
