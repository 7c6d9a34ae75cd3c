/*
 * Wires the geolocation API. A Retrofit instance is built from the OkHttpClient and Json bindings
 * and is named GeoLocationRetrofit to keep it apart from other Retrofit bindings. GeoLocationApi
 * is then created from that instance.
 */
package com.cylara.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.cylara.model.api.GeoLocationApi
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

val geoLocationModule = module {
    single(named("GeoLocationRetrofit")) {
        providesRetrofit(client = get(), json = get())
    }
    single<GeoLocationApi> {
        // The lookup has to use the same qualifier, because an unqualified get<Retrofit>() would
        // not find this binding.
        get<Retrofit>(named("GeoLocationRetrofit")).create(GeoLocationApi::class.java)
    }
}

private fun providesRetrofit(client: OkHttpClient, json: Json): Retrofit =
    Retrofit.Builder()
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .baseUrl("https://geolocation.service.example")
        .client(client)
        .build()
