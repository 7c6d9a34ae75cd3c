/*
 * Builds the app's shared services as one process-wide object, each created on first access
 * through Kotlin's `lazy`, which is synchronized by default, so each is built once per process.
 * Most services depend on `application`, which must be assigned before any of them is read.
 * Dependencies resolve through the lazy chain: `apiManager` pulls in the private `jsonFetcher`,
 * which pulls in `managedEtagsHttpClient`, `etagManager` (backed by `etagStore`), `objectMapper`
 * and `eventTracker`. The three OkHttp clients differ in timeouts, interceptor set and disk cache.
 */
package com.cylara.injection

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.cylara.adsupport.AdIdHelper
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.application.NBCApplication
import com.cylara.branch.BranchComponent
import com.cylara.chromecast.CastManager
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.composables.media.VerticalVideoSessionManager
import com.cylara.config.FlavorValues
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsCrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.api.ApiManager
import com.cylara.model.api.JsonFetcher
import com.cylara.model.deserializers.WebDateDeserializer
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BedrockEnv
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.network.ConnectivityHelper
import com.brarelia.newsappcommon.network.EtagManager
import com.cylara.network.MappedEtagStore
import com.cylara.network.OkHttpInterceptorProvider
import com.cylara.push.PushTagManager
import com.cylara.search.AppIndexer
import com.cylara.utils.InAppRatingManager
import com.cylara.utils.ModuleMixin
import com.cylara.utils.NBCNotificationProvider
import com.cylara.utils.UserIdUtils
import com.cylara.views.MobileCaptionStyler
import com.cylara.views.PipManager
import com.cylara.views.TextSizer
import com.calrara.streamsentrycore.config.Module
import de.greenrobot.event.CountingBus
import de.greenrobot.event.EventBus
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdManager

object AppModule {
    /**
     * Lets callers check whether `application` has been set before they touch any property that
     * reads it, since reading an unset lateinit throws `UninitializedPropertyAccessException`.
     */
    val isInitialized: Boolean
        get() = ::application.isInitialized

    lateinit var application: NBCApplication

    /**
     * The bus does not log or post a no-subscriber event when a posted event has no receivers.
     */
    val eventBus: EventBus by lazy {
        CountingBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build()
    }

    /**
     * One mapper is shared for both reading and writing JSON, so a setting changed here affects
     * every model parsed through `modelStore` and `jsonFetcher`.
     */
    val objectMapper: ObjectMapper by lazy {
        ObjectMapper().apply {
            // Registers a custom `Date` deserializer so date fields are parsed by
            // `WebDateDeserializer` instead of Jackson's default date handling.
            registerModule(
                SimpleModule("MyModule", Version(1, 0, 0, null, null, null))
                    .addDeserializer(Date::class.java, WebDateDeserializer())
            )

            // With `NullIsSameAsDefault`, a JSON null for a Kotlin constructor parameter that has
            // a default value yields that default rather than null or a failure.
            registerModule(
                KotlinModule.Builder()
                    .configure(KotlinFeature.NullIsSameAsDefault, true)
                    .build()
            )

            configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            // An unrecognised enum string maps to the enum's declared default constant instead of
            // failing, and the next line makes extra JSON fields be ignored, so newer server
            // payloads still parse.
            configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true)
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

            addMixIn(Module::class.java, ModuleMixin::class.java)
            // On output, null properties are dropped, and the next line also drops empty arrays,
            // so `{"a":null,"b":[]}`-style fields never appear in written JSON.
            setSerializationInclusion(JsonInclude.Include.NON_NULL)
            configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)
        }
    }

    val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences("AppConfig", Context.MODE_PRIVATE)
    }

    val context: Context by lazy {
        application.applicationContext
    }

    /**
     * Reads the debuggable bit from the installed package's flags. `(flags and FLAG_DEBUGGABLE) !=
     * 0` is true only when that bit is set. A missing package is logged and treated as a release
     * build.
     */
    val isDebugMode: Boolean by lazy {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
            false
        }
    }

    val eventTracker: AnalyticsEventTracker by lazy {
        AnalyticsEventTracker()
    }

    val branch: BranchComponent by lazy {
        FlavorValues.branch
    }

    val etagStore: MappedEtagStore by lazy {
        MappedEtagStore()
    }

    val etagManager: EtagManager by lazy {
        EtagManager(etagStore)
    }

    /**
     * Built from the shared `standardHttpClientBuilder`, so this client carries exactly the 10 s
     * timeouts and standard interceptors configured there.
     */
    val standardHttpClient: OkHttpClient by lazy {
        standardHttpClientBuilder.build()
    }

    val standardHttpClientBuilder: OkHttpClient.Builder by lazy {
        // Each client gets its own provider instance, and only the interceptor list it reads
        // differs between clients.
        val interceptorProvider = OkHttpInterceptorProvider()
        // `10 * 1000L` is 10,000 ms for both connect and read. `retryOnConnectionFailure` lets
        // OkHttp silently retry a request after a failed connection.
        OkHttpClient.Builder()
            .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
            .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                interceptorProvider.standardClientInterceptors.forEach { interceptor ->
                    addInterceptor(interceptor)
                }
            }
    }


    val userIdUtils: UserIdUtils by lazy {
        UserIdUtils(sharedPreferences)
    }

    val adIdHelper: AdIdHelper by lazy {
        AdIdHelper(application)
    }

    val resources: Resources by lazy {
        application.resources
    }

    val adManager: IAdManager by lazy {
        AdManager.getInstance(application)
    }

    val connectivityHelper: ConnectivityHelper by lazy {
        ConnectivityHelper()
    }

    val crashManager: CrashManager by lazy {
        CrashlyticsCrashManager()
    }

    val pushTagManager: PushTagManager by lazy {
        PushTagManager()
    }

    val appIndexer: AppIndexer by lazy {
        AppIndexer(application)
    }

    val modelStore: ModelStore by lazy {
        // Needs `objectMapper` and `application`, so first access also forces creation of the
        // mapper.
        ModelStore(objectMapper, application)
    }

    val apiManager: ApiManager by lazy {
        // Reading this creates the private `jsonFetcher` and, through it, `managedEtagsHttpClient`
        // and `etagManager`.
        ApiManager(jsonFetcher, modelStore, application)
    }

    val castManager: CastManager by lazy {
        CastManager()
    }

    val pipManager: PipManager by lazy {
        PipManager()
    }

    /**
     * The account service's repository, on the environment chosen in the debug settings (prod by
     * default).
     */
    val bedrockRepository: BedrockRepository by lazy {
        val preference = BedrockEnvPreference(sharedPreferences)
        BedrockRepository.providesBedrockRepository(BedrockEnv.forKey(preference.bedrockEnvKey), preference)
    }

    val localNewsManager: LocalNewsManager by lazy {
        FlavorValues.localNewsManager
    }

    val inAppRatingManager: InAppRatingManager by lazy {
        InAppRatingManager(application)
    }

    val notificationProvider: NBCNotificationProvider by lazy {
        NBCNotificationProvider()
    }

    val textSizer: TextSizer by lazy {
        TextSizer(sharedPreferences, resources)
    }

    val captionStyler: MobileCaptionStyler by lazy {
        MobileCaptionStyler()
    }

    val verticalVideoSessionManager: VerticalVideoSessionManager by lazy {
        VerticalVideoSessionManager()
    }

    val shortsVideoSessionManager: VerticalVideoSessionManager by lazy {
        // A separate instance from `verticalVideoSessionManager`, built with `false` instead of
        // the constructor's default, so the two keep independent session state.
        VerticalVideoSessionManager(false)
    }

    /**
     * HTTP clients:
     * - ManagedEtagsHttpClient: 10s timeouts, etag-managed interceptors
     * - CachedEtagsHttpClient: 5s connect / 10s read, 10MB disk cache + standard interceptors
     */
    val managedEtagsHttpClient: OkHttpClient by lazy {
        // Uses the etag-managed interceptor list rather than the standard one, which is the only
        // difference from `standardHttpClientBuilder`.
        val interceptorProvider = OkHttpInterceptorProvider()
        OkHttpClient.Builder()
            .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
            .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                interceptorProvider.etagManagedClientInterceptors.forEach { interceptor ->
                    addInterceptor(interceptor)
                }
            }
            .build()
    }

    val cachedEtagsHttpClient: OkHttpClient by lazy {
        val interceptorProvider = OkHttpInterceptorProvider()
        OkHttpClient.Builder()
            .connectTimeout(5 * 1000L, TimeUnit.MILLISECONDS)
            .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                try {
                    // The cache lives in the app's cache directory with a cap of `10L * 1024 *
                    // 1024` = 10,485,760 bytes.
                    cache(Cache(context.cacheDir, 10L * 1024 * 1024))
                } catch (e: Exception) {
                    // If the cache cannot be created, the failure is reported as non-fatal and the
                    // client is still built, only without a disk cache.
                    crashManager.reportNonfatal(e, "Unable to set cache")
                }
                interceptorProvider.standardClientInterceptors.forEach { interceptor ->
                    addInterceptor(interceptor)
                }
            }
            .build()
    }

    /**
     * Private, so JSON fetching is reachable from outside only through `apiManager`; it pairs the
     * etag-managed client with `etagManager`.
     */
    private val jsonFetcher: JsonFetcher by lazy {
        JsonFetcher(managedEtagsHttpClient, etagManager, objectMapper, eventTracker)
    }
}
