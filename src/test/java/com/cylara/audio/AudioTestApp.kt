package com.cylara.audio

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ProviderInfo
import androidx.compose.runtime.CompositionLocal
import androidx.media.MediaBrowserServiceCompat
import com.cylara.application.NBCApplication
import com.cylara.utils.LiveAudioService
import com.cyratra.android.TBLContextProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The program's Application as a device starts it (see media/MediaTestApp: the recommendation
 * library's start-up provider, Firebase), with the live-audio service running, so the main screen's
 * media browser connects to it as on a device.
 */
class AudioTestApp : NBCApplication() {
    lateinit var audioService: LiveAudioService

    override fun onCreate() {
        TBLContextProvider().attachInfo(this, ProviderInfo().apply { authority = "$packageName.TBLContextProvider" })
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"))
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0a1b2c3d4e5f")
            .setProjectId("audio-test").setApiKey("AIzaSyDummyKeyForTests00000000000000000").build())
        super.onCreate()
        composeUsesThisKoin()
        audioService = Robolectric.buildService(LiveAudioService::class.java).create().get()
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, LiveAudioService::class.java),
            audioService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    /** As media/MediaTestApp: koinInject's composition-local defaults point at the Koin just started. */
    @OptIn(KoinInternalApi::class)
    private fun composeUsesThisKoin() {
        val koin = GlobalContext.get()
        val holder = Class.forName("androidx.compose.runtime.StaticValueHolder").getConstructor(Any::class.java)
        val default = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }
        val locals = Class.forName("org.koin.compose.KoinApplicationKt")
        mapOf("LocalKoinApplication" to koin, "LocalKoinScope" to koin.scopeRegistry.rootScope).forEach { (name, value) ->
            default.set(locals.getDeclaredField(name).apply { isAccessible = true }.get(null), holder.newInstance(value))
        }
    }
}
