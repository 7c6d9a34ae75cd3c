/*
 * Builds the favorites HTTP client. It takes the client config registered as
 * jacksonKtorClientConfig, adds logging of all traffic to NBCLog under the FavoritesApi tag, and
 * wraps the result in an Android-engine Ktor client.
 */
@file:JvmName("FavoritesModuleKt")

package com.cylara.di

import com.cylara.instrumentation.NBCLog
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.Android
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import org.koin.core.qualifier.named
import org.koin.dsl.module

val favoritesModule = module {
    single(named("FavoritesHttpClient")) {
        providesHttpClient(config = get(named("jacksonKtorClientConfig")))
    }
}

private fun providesHttpClient(config: HttpClientConfig<AndroidEngineConfig>): HttpClient {
    // install adds Logging to the config object that Koin passed in, so it has to run before that
    // config is merged below.
    config.install(Logging) {
        logger = object : Logger {
            override fun log(message: String) {
                NBCLog.i("FavoritesApi", message)
            }
        }
        level = LogLevel.ALL
    }
    return HttpClient(Android) {
        // plusAssign copies config's settings into this client's builder, Logging included.
        this += config
    }
}
