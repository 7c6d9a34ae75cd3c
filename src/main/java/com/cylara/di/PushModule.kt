package com.cylara.di

import com.cylara.injection.AppModule
import com.urbanairship.push.notifications.NotificationProvider
import org.koin.dsl.module

/**
 * The push service's notification builder (asked for when the push service is ready).
 */
val pushModule = module {
    single<NotificationProvider> { AppModule.notificationProvider }
}
