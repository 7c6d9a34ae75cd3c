/*
 * Declares a sign-in contract whose outcome is delivered through a callback, plus a suspending
 * sign-out that does nothing unless overridden.
 */
package com.cylara.auth.factory

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

interface SocialAuth {
    fun launchSignIn(activity: Activity, callback: (GoogleAuthResult) -> Unit)

    suspend fun socialSignOut() {}

    companion object {
        /**
         * Its launchSignIn body is empty, so the callback is never invoked.
         */
        val COMPOSE_PREVIEW_INSTANCE = object : SocialAuth {
            override fun launchSignIn(activity: Activity, callback: (GoogleAuthResult) -> Unit) {
            }
        }
        /**
         * Returns true only for a SUCCESS result code; any other code gives false.
         */
        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context)
            return resultCode == ConnectionResult.SUCCESS
        }
    }
}
