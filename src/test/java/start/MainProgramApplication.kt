package start

import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.media.session.MediaSession
import androidx.compose.runtime.CompositionLocal
import androidx.media.MediaBrowserServiceCompat
import com.cylara.application.NBCApplication
import com.cylara.utils.LiveAudioService
import com.google.firebase.FirebaseApp
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The main program's Application as a device starts it, for the start command and the main program's tests
 * (their Applications extend it): Robolectric creates none of the manifest's providers, so they run first, as a
 * device runs them between Application.attach and onCreate (the recommendation library's start; Firebase's, which
 * makes the FirebaseApp from the google-services values, a new one for each test's Application; the analytics
 * start asks Firebase Messaging for a token). The manifest's install-time permissions are granted first, as at install
 * (mParticle starts only with INTERNET). The SDKs' own fixed hosts are all reached
 * through the stand-in server on localhost:18080, so nothing leaves the machine.
 */
open class MainProgramApplication : NBCApplication() {
    override fun onCreate() {
        Device.grantInstallPermissions(this)
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(
                if (uri.host == "localhost" || uri.host == "127.0.0.1") Proxy.NO_PROXY
                else Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 18080))
            )
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        shadowOf(this).declareComponentUnbindable(ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"))
        Device.printUncaughtExceptions()
        FirebaseApp.clearInstancesForTest()
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        super.onCreate()
        composeUsesThisKoin()
        startLiveAudio()
    }

    /** The live-audio service, running as on a device: the main screen's media browser binds to its binder, its controls reach its session. */
    lateinit var audioService: LiveAudioService

    protected open fun startLiveAudio() {
        audioService = Robolectric.buildService(LiveAudioService::class.java).create().get()
        Device.connectSession(audioService.mediaSession.mediaSession as MediaSession)
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, LiveAudioService::class.java),
            audioService.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    }

    /**
     * koinInject reads Koin through composition locals whose default is taken once per process;
     * a device starts Koin once, but here each test's Application restarts it, so the defaults
     * are pointed at the Koin just started.
     */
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
