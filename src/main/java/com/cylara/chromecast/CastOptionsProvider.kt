/*
 * Supplies the Cast framework's options. Media notifications and the expanded controller both open
 * ExpandedControlsActivity. The receiver application id comes from the app configuration in the
 * model store, and no extra session providers are registered.
 */
package com.cylara.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.cylara.activities.ExpandedControlsActivity
import com.cylara.injection.AppModule

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        val notificationOptions = NotificationOptions.Builder()
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()
        val castMediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()
        // The receiver id is read from the model store's appConfig when the Cast framework asks
        // for options.
        return CastOptions.Builder()
            .setReceiverApplicationId(AppModule.modelStore.appConfig.castApplicationId)
            .setCastMediaOptions(castMediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>? {
        // Returning null adds no session providers beyond the default Cast one.
        return null
    }
}
