package start

import com.brarelia.tv.app.NewsTVApplication
import com.brarelia.tv.injection.NewsTVAppModule
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The older TV app's Application as the start and its tests run it: its config address is a fixed host in
 * newsappcommon's ApplicationConfiguration (no setting names it), so the start's host mapping sends the requests
 * for that host to the stand-in server on localhost; every other request goes out as the program made it.
 */
class OldTvProgramApplication : NewsTVApplication() {
    private val module by lazy {
        object : NewsTVAppModule(this@OldTvProgramApplication) {
            override val managedEtagsHttpClient: OkHttpClient by lazy {
                super.managedEtagsHttpClient.newBuilder().addInterceptor(StandInHosts).build()
            }
        }
    }

    override fun getAppModule(): NewsTVAppModule = module
}

/** The start's host mapping: a program's fixed hosts -> the stand-in server (plain HTTP on localhost, the program's port). */
object StandInHosts : Interceptor {
    val hosts = mapOf("deviceservices.example" to 18080)

    override fun intercept(chain: Interceptor.Chain) = chain.request().let { request ->
        val port = hosts[request.url.host] ?: return chain.proceed(request)
        chain.proceed(request.newBuilder().url(request.url.newBuilder().scheme("http").host("localhost").port(port).build()).build())
    }
}
