/*
 * Builds and wires the app's shared services: JSON mapping, analytics, event bus, SQLite-backed
 * model stores, ETag caching, HTTP clients, API and update managers, templates and media. Almost
 * every service is a lazy property, so it is built on first read and then cached, and it pulls in
 * the other properties it needs at that moment. For example, reading apiManager first builds the
 * managed-ETag HTTP client, etagManager, appConfig, objectMapper and nbcModelStore. Subclasses
 * supply appVals and captionStyler and may replace any open property, and that changes what every
 * dependent service receives.
 */
package com.brarelia.newsappcommon.injection

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.support.v4.media.session.MediaSessionCompat

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier
import com.fasterxml.jackson.databind.module.SimpleModule
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.analyticssupport.AdobeAnalyticsComponent
import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.ComscoreComponent
import com.brarelia.newsappcommon.analyticssupport.EventTrackerUtil
import com.brarelia.newsappcommon.analyticssupport.GoogleAnalyticsComponent
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.application.EmptyFabricManager
import com.brarelia.newsappcommon.application.FabricManager
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.EmptyCrashManager
import com.brarelia.newsappcommon.instrumentation.Statistics
import com.brarelia.newsappcommon.model.api.ApiManager
import com.brarelia.newsappcommon.model.api.JsonFetcher
import com.brarelia.newsappcommon.model.api.LegacyApiManager
import com.brarelia.newsappcommon.model.deserializers.EntryDeserializer
import com.brarelia.newsappcommon.model.deserializers.WebDateDeserializer
import com.brarelia.newsappcommon.model.store.LegacyModelStore
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappcommon.model.store.NBCSQLiteOpenHelper
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.model.structures.NewsItemResponse
import com.brarelia.newsappcommon.model.sync.FeedsServiceWakeupAlarm
import com.brarelia.newsappcommon.model.sync.UpdateManager
import com.brarelia.newsappcommon.model.template.TemplateExpander
import com.brarelia.newsappcommon.model.template.TemplateHelpers
import com.brarelia.newsappcommon.network.ConnectivityHelper
import com.brarelia.newsappcommon.network.EtagManager
import com.brarelia.newsappcommon.network.NBCEtagStore
import com.brarelia.newsappcommon.network.OkHttpInterceptorProvider
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappcommon.search.AppIndexer
import com.brarelia.newsappcommon.sql.MigrationUtils
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.video.captions.CaptionStyler
import com.urbanairship.push.notifications.NotificationFactory

import de.greenrobot.event.CountingBus
import de.greenrobot.event.EventBus

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import tv.freewheel.ad.AdManager
import tv.freewheel.ad.interfaces.IAdManager

/**
 * Holds one instance of each service for the given application; since values are cached per module
 * instance, services share them only if they come from the same module.
 */
abstract class AppModule(val application: NBCApplication) {

    companion object {
        /**
         * Exposed as a plain static field for Java callers and mutable; a new value only takes
         * effect if set before sharedPreferences is first read, because that lazy caches the
         * opened file.
         */
        @JvmField
        var PREFS_FILE_NAME = "AppConfig"

    }

    /**
     * Uses the application context rather than an activity, so services holding it do not pin a
     * screen.
     */
    val context by lazy { application.applicationContext }

    /**
     * One mapper is shared by the stores, API managers, config and template code, so a setting
     * changed here changes parsing and writing everywhere.
     */
    open val objectMapper: ObjectMapper by lazy {
        with(ObjectMapper()) {
            // Registers Jackson Module support
            registerModule(SimpleModule(
                    "MyModule",
                    Version(1, 0, 0, null, null, null)
            )
                    .addDeserializer(Date::class.java, WebDateDeserializer())
                    .setDeserializerModifier(
                            object : BeanDeserializerModifier() {
                                // Jackson calls this once per bean type while building
                                // deserializers, passing the default deserializer it would
                                // otherwise use.
                                override fun modifyDeserializer(
                                        config: DeserializationConfig?,
                                        beanDesc: BeanDescription?,
                                        deserializer: JsonDeserializer<*>?
                                ): JsonDeserializer<*> {
                                    // Only NewsItemResponse.Entry with a non-null default
                                    // deserializer is wrapped; EntryDeserializer gets that default
                                    // so it can delegate to it.
                                    return if (beanDesc?.beanClass == NewsItemResponse.Entry::class.java
                                            && deserializer != null) {
                                        EntryDeserializer(deserializer)
                                    } else {
                                        // Every other type falls through to the base modifier's
                                        // result.
                                        super.modifyDeserializer(config, beanDesc, deserializer)
                                    }
                                }
                            }
                    )
            )
            // Lets feed JSON carry comments without failing the parse.
            configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            // An enum string with no matching constant becomes null instead of throwing.
            configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
            // Extra JSON fields are ignored, so new server fields do not break parsing.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            // Null properties are left out when writing JSON.
            setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Empty arrays are also omitted when writing.
            configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)
            // The with block returns its last expression, so this line makes the lazy yield the
            // configured mapper.
            this
        }
    }

    /**
     * First read also builds appVals-based helpers, nbcModelStore, appConfig, eventBus and
     * apiManager; one EventTrackerUtil is shared by the tracker and all three analytics
     * components.
     */
    open val eventTracker: AnalyticsEventTracker by lazy {
        val eventTrackerUtil = EventTrackerUtil(appVals)
        AnalyticsEventTracker(application,
                appVals,
                nbcModelStore,
                appConfig,
                eventBus,
                eventTrackerUtil,
                apiManager,
                ComscoreComponent(
                        application, appVals, eventBus, appConfig, eventTrackerUtil),
                AdobeAnalyticsComponent(application, appConfig, appVals, eventTrackerUtil, eventBus),
                GoogleAnalyticsComponent(application.getString(R.string.google_analytics_id),
                        application,
                        sharedPreferences,
                        eventBus,
                        eventTrackerUtil)
        )
    }


    /**
     * Events posted with no subscriber are neither logged nor re-posted as a no-subscriber event.
     */
    val eventBus: EventBus by lazy {
        CountingBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build()
    }

    /**
     * Built with crashManager, so an override of crashManager must be ready before the database is
     * first opened.
     */
    protected val dBHelper: SQLiteOpenHelper by lazy {
        NBCSQLiteOpenHelper(context, crashManager)
    }

    protected open val sqliteDatabase: SQLiteDatabase by lazy {
        // Opening the writable database runs the helper's create or upgrade steps on first access,
        // on whichever thread reads it first.
        dBHelper.writableDatabase
    }

    /**
     * Both NBCModelStore and LegacyModelStore, as well as migrationUtils, wrap this single store,
     * so they share one database and one mapper.
     */
    open val sqlModelStore: SqlModelStore by lazy {
        SqlModelStore(sqliteDatabase, objectMapper)
    }

    open val nbcModelStore: NBCModelStore by lazy {
        NBCModelStore(sqlModelStore)
    }

    open val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Needs etagManager, which in turn builds etagStore, so reading appConfig opens the ETag store
     * too.
     */
    open val appConfig: ApplicationConfiguration by lazy {
        ApplicationConfiguration(context, application, objectMapper, sharedPreferences, etagManager)
    }

    /**
     * Cap handed to the ETag store, together with the store name "etags".
     */
    private val MAX_ETAGS_STORED = 500

    open val etagStore: NBCEtagStore by lazy {
        NBCEtagStore(context, MAX_ETAGS_STORED, "etags")
    }

    open val etagManager: EtagManager by lazy {
        EtagManager(etagStore)
    }

    /**
     * Used by apiManager, JsonFetcher and templateHelpers; it has 10-second connect and read
     * timeouts and retries on connection failure.
     */
    open val managedEtagsHttpClient: OkHttpClient by lazy {
        val CONNECTION_TIMEOUT_MS: Long = 10000
        val SOCKET_TIMEOUT_MS: Long = 10000

        // Builder calls change and return the same builder, so the interceptors added in the loop
        // end up in the built client.
        var client = OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
        // Interceptors are added in list order, and OkHttp runs application interceptors in the
        // order they were added.
        val interactors = OkHttpInterceptorProvider().etagManagedClientInterceptors
        for (interceptor in interactors) {
            client.addInterceptor(interceptor)
        }
        client.build()
    }

    /**
     * Same timeouts and retry as the managed client; only the interceptor list differs. Only
     * connectivityHelper uses it here.
     */
    open val standardHttpClient: OkHttpClient by lazy {
        val CONNECTION_TIMEOUT_MS: Long = 10000
        val SOCKET_TIMEOUT_MS: Long = 10000

        var client = OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(SOCKET_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
        val interactors = OkHttpInterceptorProvider().standardClientInterceptors
        for (interceptor in interactors) {
            client.addInterceptor(interceptor)
        }
        client.build()
    }

    open val resources: Resources by lazy {
        application.resources
    }

    /**
     * Built with the application rather than the module context.
     */
    open val adManager: IAdManager by lazy {
        AdManager.getInstance(application)
    }

    open val apiManager: ApiManager by lazy {
        ApiManager(managedEtagsHttpClient,
                etagManager,
                appVals,
                appConfig,
                objectMapper,
                nbcModelStore)
    }

    /**
     * Legacy API data goes through the same SQL store as the current model store.
     */
    open val legacyModelStore: LegacyModelStore by lazy {
        LegacyModelStore(sqlModelStore)
    }

    /**
     * The JsonFetcher is created here rather than shared, and it reports through eventTracker, so
     * the first legacy fetch also builds the analytics stack.
     */
    open val legacyApiManager: LegacyApiManager by lazy {
        LegacyApiManager(appVals, appConfig, objectMapper, legacyModelStore,
                JsonFetcher(managedEtagsHttpClient, etagManager, objectMapper, eventTracker))
    }

    open val updateManager: UpdateManager by lazy {
        UpdateManager(
                apiManager,
                nbcModelStore,
                appVals,
                appConfig,
                eventBus
        )
    }

    /**
     * Built eagerly during construction; this works only because the eventBus delegate is declared
     * above, so moving this line above eventBus would read an uninitialised delegate.
     */
    val debugHelper: DebugHelper = DebugHelper(
            eventBus
    )

    open val templateHelpers: TemplateHelpers by lazy {
        TemplateHelpers(
                application,
                managedEtagsHttpClient,
                etagManager,
                appVals,
                appConfig,
                sharedPreferences,
                resources
        )
    }

    open val connectivityHelper: ConnectivityHelper by lazy {
        ConnectivityHelper(
                standardHttpClient
        )
    }

    open val migrationUtils: MigrationUtils by lazy {
        MigrationUtils(
                sqlModelStore
        )
    }

    /**
     * No-op by default; subclasses override it to enable the real manager.
     */
    open val fabricManager: FabricManager by lazy {
        EmptyFabricManager()
    }

    /**
     * No-op by default; the value is also handed to the database helper.
     */
    open val crashManager: CrashManager by lazy {
        EmptyCrashManager()
    }

    open val templateExpander: TemplateExpander by lazy {
        TemplateExpander(
                templateHelpers, nbcModelStore, appConfig, objectMapper, apiManager
        )
    }

    open val statistics: Statistics by lazy {
        Statistics()
    }

    /**
     * Not open, so every subclass shares this session, tagged "News Video".
     */
    val mediaSession : MediaSessionCompat by lazy {
        MediaSessionCompat(application, "News Video")
    }

    /**
     * Both default to null, so callers must handle their absence unless a subclass provides them.
     */
    open val castManager: CastManager? = null
    open val notificationFactory: NotificationFactory? = null

    open val pushTagManager: PushTagManager by lazy {
        PushTagManager()
    }

    open val appIndexer: AppIndexer by lazy {
        AppIndexer(application)
    }

    open val feedServiceAlarm : FeedsServiceWakeupAlarm by lazy {
        FeedsServiceWakeupAlarm(application, appConfig, appVals)
    }

//     ====== MUST BE OVERRIDEN =======

    abstract val captionStyler: CaptionStyler

    /**
     * Many lazies read this, which is safe because they run after subclass construction; only
     * debugHelper is built during AppModule's own constructor.
     */
    abstract val appVals: ApplicationVals

}
