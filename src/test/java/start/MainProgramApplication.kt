package start

import android.content.ComponentName
import android.content.pm.ProviderInfo
import com.cylara.application.NBCApplication
import com.cyratra.android.TBLContextProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.robolectric.Shadows.shadowOf

/**
 * The main program's Application as a device starts it, for the start command: Robolectric creates none of the
 * manifest's providers, so the recommendation library's start-up provider runs first, and Firebase is set up as
 * its provider would from the google-services values (the analytics start asks Firebase Messaging for a token).
 */
class MainProgramApplication : NBCApplication() {
    override fun onCreate() {
        TBLContextProvider().attachInfo(this, ProviderInfo().apply { authority = "$packageName.TBLContextProvider" })
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"))
        // Robolectric binds the live-audio service with a null binder, on which the main screen's audio browser fails
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.cylara.utils.LiveAudioService"))
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this, FirebaseOptions.Builder().setApplicationId("1:1234567890:android:0a1b2c3d4e5f")
            .setProjectId("main-start").setApiKey("AIzaSyDummyKeyForTests00000000000000000").build())
        super.onCreate()
    }
}
