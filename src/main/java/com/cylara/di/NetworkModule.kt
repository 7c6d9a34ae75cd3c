package com.cylara.di

import com.cylara.injection.AppModule
import com.fasterxml.jackson.databind.ObjectMapper
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.android.AndroidEngineConfig
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.jackson.JacksonConverter
import io.ktor.http.ContentType
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * HTTP clients shared by the other modules: the standard OkHttp client (Retrofit APIs) and the
 * Ktor client config that reads and writes JSON with the app's Jackson mapper.
 */
val networkModule = module {
    single<OkHttpClient> { AppModule.standardHttpClient }
    factory(named("jacksonKtorClientConfig")) {
        HttpClientConfig<AndroidEngineConfig>().apply {
            install(ContentNegotiation) {
                register(ContentType.Application.Json, JacksonConverter(get<ObjectMapper>()))
            }
        }
    }
}
