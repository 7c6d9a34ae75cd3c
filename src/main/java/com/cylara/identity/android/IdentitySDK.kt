/*
 * Starts the Android side of the SDK. It reads identity_config from raw resources, starts the
 * shared core with that config, then starts mParticle and LaunchDarkly only when the config has
 * those sections. The started flag is set only after the core start returns. The completion hook
 * runs last, after both third-party clients have been set up.
 */
package com.cylara.identity.android

import android.app.Application
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.cylara.identity.android.analytics.AndroidEventLogger
import com.cylara.identity.android.analytics.IdentityHandler
import com.cylara.identity.android.analytics.withIdentitySDK
import com.cylara.identity.android.config.DefaultAndroidRemoteConfigProvider
import com.cylara.identity.config.IdentityConfig
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.onIdentitySDKStarted
import com.cylara.identity.startIdentitySdk
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Main class of the Identity SDK
 */
object IdentitySDK {

    /**
     * Set only by init; stays false if config decoding or the core start throws.
     */
    internal var isIdentitySdkStarted = false

    /**
     * Configure the SDK
     */
    fun init(
        application: Application,
        eventLogger: EventLogger = AndroidEventLogger(),
        remoteConfigProvider: RemoteConfigProvider = DefaultAndroidRemoteConfigProvider(),
    ) {
        val config = try {
            application.resources.openRawResource(R.raw.identity_config)
                .bufferedReader()
                .readLines()
                .joinToString("\n")
                .let { Json.decodeFromString<IdentityConfig>(it) }
        } catch (e: Throwable) {
            // Any read or parse failure, including a malformed or incomplete file, surfaces as
            // IllegalStateException carrying only the original message.
            throw IllegalStateException("Error decoding identity_config.json file. ${e.message}")
        }

        startIdentitySdk(application.applicationContext, eventLogger, remoteConfigProvider, config)
        isIdentitySdkStarted = true

        config.mparticle?.let { mparticle ->
            val (apiKey, apiSecret) = mparticle
            val mParticleOptions =
                MParticleOptions.builder(application)
                    .credentials(apiKey, apiSecret)
                    .withIdentitySDK()
                    .build()
            MParticle.start(mParticleOptions)
        }

        config.launchDarkly?.let { launchDarkly ->
            val (mobileKey, secondaryMobileKeys, defaultInstance, startWaitSeconds) = launchDarkly
            val identity = IdentityHandler.LDIdentity
            // The default instance is recorded even when the mobile key is blank and no client is
            // created.
            identity.setDefaultInstance(defaultInstance)
            if (mobileKey.isNotBlank()) {
                val user = identity.buildLDUser(config.brand, config.product)
                val ldConfigBuilder =
                    LDConfig.Builder()
                        .mobileKey(mobileKey)
                // Secondary keys are set only when present, leaving the builder's default
                // otherwise.
                if (secondaryMobileKeys.isNotEmpty()) {
                    ldConfigBuilder.secondaryMobileKeys(secondaryMobileKeys)
                }
                // startWaitSeconds comes straight from the config as the wait handed to
                // LDClient.init.
                LDClient.init(
                    application,
                    ldConfigBuilder.build(),
                    user,
                    startWaitSeconds,
                )
            }
        }

        // Runs after mParticle and LaunchDarkly setup, so whatever it triggers happens after both
        // clients are initialised.
        onIdentitySDKStarted()
    }
}
