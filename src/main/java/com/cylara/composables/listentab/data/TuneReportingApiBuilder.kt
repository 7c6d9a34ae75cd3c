/*
 * Creates the Retrofit TuneInReportingApi used by the reporting repository. init reads the API key
 * and report URL from app config, falling back to the flavor key and a fixed URL.
 * toggleConsoleLogging is chainable and must be called before build, because getClient reads the
 * flag only while building. build pairs a lenient kotlinx JSON converter with an OkHttp client
 * that has 30-second timeouts and an interceptor carrying the API key.
 */
package com.cylara.composables.listentab.data

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.config.FlavorValues
import com.cylara.injection.AppModule
import com.cylara.network.TuneInReporingInterceptor
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

@OptIn(ExperimentalSerializationApi::class)
class TuneReportingApiBuilder {
    private val config = TuneInReportingConfig()
    private val reportingApiKey = FlavorValues.tuneInReportingApiKey

    init {
        // App config takes precedence over the flavor's built-in key.
        config.apiKey = AppModule.modelStore.appConfig.tuneIn?.apiKey ?: reportingApiKey

        // Retrofit requires a base URL ending in "/", which the fallback satisfies.
        config.reportApiUrl =
            AppModule.modelStore.appConfig.tuneIn?.reportApiUrl ?: "https://report.core-api.tunein.com/"
    }

    private fun getJson(): Json {
        return Json {
            // Lets responses with extra fields decode without failing.
            ignoreUnknownKeys = true
            // Sends properties that hold default values instead of omitting them.
            encodeDefaults = true
        }
    }

    fun toggleConsoleLogging(enable: Boolean): TuneReportingApiBuilder {
        config.enableHttpConsoleLogging = enable
        return this
    }

    fun build(): TuneInReportingApi =
        Retrofit.Builder()
            .addConverterFactory(getJson().asConverterFactory("application/json".toMediaType()))
            .baseUrl(config.reportApiUrl ?: throw IllegalArgumentException("reportApiUrl cannot be null, please set the enviroment in the builder."))
            .client(getClient(config))
            .build()
            .create(TuneInReportingApi::class.java)

    private fun getClient(config: TuneInReportingConfig): OkHttpClient {
        AppModule.standardHttpClientBuilder
            .connectTimeout(30_000, TimeUnit.MILLISECONDS)
            .readTimeout(30_000, TimeUnit.MILLISECONDS)
            .addInterceptor(
                TuneInReporingInterceptor(
                    apiKey = config.apiKey,
                )
            )

        // Body-level HTTP logging is added only when enabled before build.
        if (this.config.enableHttpConsoleLogging)
            AppModule.standardHttpClientBuilder
                .addInterceptor(
                    HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
                )

        return AppModule.standardHttpClientBuilder.build()
    }

    companion object
}
