/*
 * Gives the Cast framework its options, reading the receiver application id from the injected app
 * configuration each time options are requested; getAdditionalSessionProviders returns null, so no
 * session providers are added beyond the default.
 */
package com.brarelia.newsappcommon.chromecast

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.brarelia.newsappcommon.injection.D

/**
 * OptionsProvider
 */
open class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {

        return CastOptions.Builder()
                .setReceiverApplicationId(D.I().appConfig.config.castApplicationId).build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
