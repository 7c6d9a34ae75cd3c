/*
 * Registers the app's SocialAuth as a Koin singleton built by GoogleSocialAuthFactory.
 */
package com.cylara.auth.di

import com.cylara.auth.factory.GoogleSocialAuthFactory
import com.cylara.auth.factory.SocialAuth

import kotlinx.coroutines.CoroutineDispatcher

import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val socialSignInModule = module {
    // Hand out a SocialAuth implementation
    single<SocialAuth> {
        // Runs at first lookup only, so the Play Services check happens once per Koin container.
        GoogleSocialAuthFactory.create(
            context = androidContext(),
            get<CoroutineDispatcher>(named("IO")),
        )
    }
}
