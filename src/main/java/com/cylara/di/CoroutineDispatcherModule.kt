/*
 * Binds the IO, Main and Default coroutine dispatchers as singletons, each under its
 * DispatcherQualifiers name, so a class can ask for one with named().
 */
package com.cylara.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.core.qualifier.named
import org.koin.dsl.module

val coroutineDispatcherModule = module {
    single<CoroutineDispatcher>(named(DispatcherQualifiers.IO)) { Dispatchers.IO }
    single<CoroutineDispatcher>(named(DispatcherQualifiers.MAIN)) { Dispatchers.Main }
    single<CoroutineDispatcher>(named(DispatcherQualifiers.DEFAULT)) { Dispatchers.Default }
}
