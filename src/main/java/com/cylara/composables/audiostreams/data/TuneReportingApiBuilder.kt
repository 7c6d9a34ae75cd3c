/*
 * Creates a Retrofit implementation of TuneInReportingApi for sending reports. Construction fills
 * a TuneInReportingConfig with the API key and base URL, taking each from the app config when
 * present and otherwise from a fallback. toggleConsoleLogging only takes effect if called before
 * build. build checks the URL, attaches a JSON converter and uses getClient to finish the injected
 * OkHttp builder with timeouts, a key-adding interceptor and the optional body logger.
 */
package com.cylara.composables.audiostreams.data

import com.jakewharton.retrofit2.converter.kotlinx.serialization.KotlinSerializationConverterFactory
import com.cylara.config.FlavorValues
import com.cylara.model.store.ModelStore
import com.cylara.network.TuneInReporingInterceptor
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Retrofit

class TuneReportingApiBuilder() : KoinComponent {
    private val standardHttpClientBuilder by inject<OkHttpClient.Builder>()
    private val modelStore by inject<ModelStore>()

    companion object {
        // Read as milliseconds for both the connect and read timeouts, so each is 30 seconds.
        private const val TIME_OUT = 30_000L
    }

    private val json: Json
        get() = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

    private val config = TuneInReportingConfig()
    private val reportingApiKey = FlavorValues.tuneInReportingApiKey

    init {
        config.apply {
            apiKey = modelStore.appConfig.tuneIn?.apiKey ?: reportingApiKey
            reportApiUrl = modelStore.appConfig.tuneIn?.reportApiUrl ?: "https://report.core-api.tunein.com/"
        }

    }

    /**
     * Returns this builder so calls can be chained, e.g. toggleConsoleLogging(true).build().
     */
    fun toggleConsoleLogging(enable: Boolean): TuneReportingApiBuilder {
        this.config.enableHttpConsoleLogging = enable
        return this
    }

    fun build(): TuneInReportingApi {

        val url = config.reportApiUrl
        requireNotNull(url) { throw IllegalArgumentException("reportApiUrl cannot be null, please set the enviroment in the builder.") }

        return Retrofit.Builder()
            .addConverterFactory(KotlinSerializationConverterFactory.create(json, "application/json".toMediaType()))
            .baseUrl(url)
            .client(getClient(this.config))
            .build()
            .create(TuneInReportingApi::class.java)
    }

    private fun getClient(tuneInConfig: TuneInReportingConfig): OkHttpClient = standardHttpClientBuilder
        .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
        .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
        .addInterceptor(TuneInReporingInterceptor(tuneInConfig.apiKey))
        .apply { if (config.enableHttpConsoleLogging) addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)) }
        .build()
}
