/*
 * Builds the client for the radiotime API: a Retrofit instance with that base URL, a kotlinx JSON
 * converter and the injected OkHttpClient, registered under a name, then used to create a single
 * TuneInApi.
 */
package com.cylara.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.composables.audiostreams.data.domain.TuneInApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val tuneInModule = module{

    single(named("TuneInRetrofit")) {
        providesRetrofit(
            client = get(),
            json = get()
        )
    }

    single {
        // The qualifier must match the name the Retrofit was registered under, or Koin fails when
        // TuneInApi is first requested.
        get<Retrofit>(named("TuneInRetrofit")).create(TuneInApi::class.java)
    }

}

private fun providesRetrofit(
    client: OkHttpClient,
    json: Json,
): Retrofit {
    return Retrofit.Builder()
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .baseUrl("https://api.radiotime.com/")
        .client(client)
        .build()

}
