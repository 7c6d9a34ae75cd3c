/*
 * Gathers the Koin modules defined across the di packages into one list so that they can be loaded
 * together.
 */
package com.cylara.di

import com.cylara.auth.di.socialSignInModule

val koinModules = listOf(
    coreModule,
    castModule,
    coroutineDispatcherModule,
    networkModule,
    favoritesModule,
    geoLocationModule,
    tuneInModule,
    socialSignInModule,
    pushModule,
    viewModelModule
)
