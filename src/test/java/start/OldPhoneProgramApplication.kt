package start

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.NewsAppModule
import java.lang.reflect.Method
import java.util.WeakHashMap
import okhttp3.OkHttpClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

/**
 * The older phone app's Application as the start runs it: like the older TV app, its config address is the fixed
 * host in newsappcommon's ApplicationConfiguration, so the start's host mapping (StandInHosts) sends it to the
 * stand-in server: `data/oldphone/config/brarelia-android/prod/1.0`.
 */
class OldPhoneProgramApplication : NewsApplication() {
    private val module by lazy {
        object : NewsAppModule(this@OldPhoneProgramApplication) {
            override val managedEtagsHttpClient: OkHttpClient by lazy {
                super.managedEtagsHttpClient.newBuilder().addInterceptor(StandInHosts).build()
            }
        }
    }

    override fun getAppModule(): NewsAppModule = module

    override fun onCreate() {
        // with the device's receiver context (the start's OuterContextReceivers) each activity gets a context of its own
        if (Shadow.extract<Any>(baseContext) is OuterContextReceivers) System.setProperty("robolectric.createActivityContexts", "true")
        super.onCreate()
    }
}

/**
 * The device's receiver context: a receiver that an activity registers gets that activity in onReceive (its ContextImpl
 * hands on its outer context; the activity has a context of its own with robolectric.createActivityContexts), where
 * Robolectric hands it the sender's context. The older phone app's ModelChangeReceiver passes the Java model's load
 * broadcasts, which its feed service sends, to an activity only (start/robolectric.properties and the oldest shell's
 * test name this shadow).
 */
@Implements(className = "android.app.ContextImpl")
class OuterContextReceivers : ShadowContextImpl() {
    @RealObject private lateinit var impl: Context

    @Implementation
    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? {
        val activity = outer.invoke(impl) as? Activity ?: return super.registerReceiver(receiver, filter)
        return super.registerReceiver(receiver?.let { inner ->
            registered.getOrPut(inner) { object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) = inner.onReceive(activity, intent)
            } }
        }, filter)
    }

    @Implementation
    override fun unregisterReceiver(receiver: BroadcastReceiver?) = super.unregisterReceiver(registered.remove(receiver) ?: receiver)

    private companion object {
        val outer: Method = Class.forName("android.app.ContextImpl").getDeclaredMethod("getOuterContext").apply { isAccessible = true }
        val registered = WeakHashMap<BroadcastReceiver, BroadcastReceiver>()
    }
}
