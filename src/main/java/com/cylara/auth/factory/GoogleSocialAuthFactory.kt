package com.cylara.auth.factory

import android.content.Context

import com.cylara.auth.GoogleSignInHelper

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Factory object responsible for creating the appropriate [SocialAuth] implementation
 * for Google Sign-In depending on whether Google Play Services is available on the device.
 *
 * This abstraction allows seamless fallback to a Web-based Google Sign-In implementation
 * when Google Play Services is not installed or unavailable.
 */
object GoogleSocialAuthFactory {

    /**
     * Creates a [SocialAuth] implementation for Google sign-in.
     *
     * If Google Play Services is available, it returns a service-based implementation.
     * Otherwise, it falls back to a web-based implementation.
     *
     * @param context The application or activity context used to check for Google Play Services.
     * @param dispatcher The coroutine dispatcher to use for asynchronous operations.
     * @return A concrete implementation of [SocialAuth] for Google sign-in.
     */
    fun create(context: Context, dispatcher: CoroutineDispatcher): SocialAuth =
        if (SocialAuth.isGooglePlayServicesAvailable(context)) {
            // Each call builds a new instance with its own coroutine scope, backed by the shared
            // GoogleSignInHelper.
            lauchGoogleServicesSocialAuth(dispatcher)
        } else {
            // The availability check is evaluated only when create is called, so a device gaining
            // Play Services later keeps the web implementation until the factory runs again.
            launchGoogleWeblSocialAuth(dispatcher)
        }

    /**
     * Returns a web-based Google Sign-In implementation.
     *
     * Used when Google Play Services is unavailable.
     *
     * @param dispatcher The coroutine dispatcher for running background work.
     * @return An instance of [GoogleWebSocialAuth].
     */
    private fun launchGoogleWeblSocialAuth(dispatcher: CoroutineDispatcher): GoogleWebSocialAuth {
        // Delegates to getInstance instead of a constructor, so repeated calls may return a shared
        // instance; the dispatcher passed later may therefore not be the one in use.
        return GoogleWebSocialAuth.getInstance(dispatcher)
    }

    /**
     * Returns a Google Sign-In implementation based on Google Play Services.
     *
     * Used when the user's device has Play Services installed and available.
     *
     * @param dispatcher The coroutine dispatcher for background execution.
     * @return An instance of [GoogleServicesSocialAuth].
     */
    private fun lauchGoogleServicesSocialAuth(dispatcher: CoroutineDispatcher): GoogleServicesSocialAuth {
        // The dispatcher is passed positionally as the first constructor argument, so reordering
        // the constructor parameters would break this call.
        return GoogleServicesSocialAuth(dispatcher, GoogleSignInHelper)
    }
}
