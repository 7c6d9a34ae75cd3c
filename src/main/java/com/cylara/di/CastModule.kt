package com.cylara.di

import com.cylara.chromecast.CastManager
import org.koin.dsl.module

val castModule = module {
    // One CastManager per Koin container, built lazily on first request.
    single {
        CastManager()
    }
}
