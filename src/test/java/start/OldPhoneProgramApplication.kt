package start

import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.injection.NewsAppModule
import okhttp3.OkHttpClient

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
}
