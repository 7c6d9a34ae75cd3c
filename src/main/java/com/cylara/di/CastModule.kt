package com.cylara.di

import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import org.koin.dsl.module

val castModule = module {
    // The one CastManager the views read through AppModule, so the cast context the activities
    // set up reaches them.
    single<CastManager> {
        AppModule.castManager
    }
}
