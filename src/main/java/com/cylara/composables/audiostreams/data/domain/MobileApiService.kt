/*
 * Builds one Retrofit client for the mobile API when the object is first used. It takes an
 * injected OkHttpClient and adds an interceptor that applies NetworkRequestUtil's headers to every
 * request. Responses are parsed as JSON with unknown keys ignored. The base URL is read from the
 * app config once, so later config changes do not reach this client.
 */
package com.cylara.composables.audiostreams.data.domain

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.injection.AppModule
import com.cylara.network.NetworkRequestUtil
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import retrofit2.Retrofit

internal object MobileApiService : KoinComponent {
    val cachedEtagsHttpClient: OkHttpClient by inject(named("cachedEtagsHttpClient"))

    private val json: Json = Json { ignoreUnknownKeys = true }

    // Create Retrofit instance
    private val retrofit = Retrofit.Builder()
        .addConverterFactory(
            json.asConverterFactory(
                "application/json".toMediaType()
            )
        )
        .baseUrl(
            (AppModule.modelStore.appConfig.apiUrl
                ?: "https://mobileapi.newsapp.example") + "/"
        )
        .client(
            cachedEtagsHttpClient.newBuilder()
                .addInterceptor(Interceptor { chain ->
                    val requestBuilder = chain.request().newBuilder()
                    val request = NetworkRequestUtil.addHeaderToBuilder(requestBuilder).build()
                    chain.proceed(request)
                })
                .build()
        )
        .build()

    // Lazy initialization of the service
    val service: MobileApiInterface by lazy {
        retrofit.create(MobileApiInterface::class.java)
    }
}
