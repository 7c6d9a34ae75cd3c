/*
 * Sends analytics events as JSON POST requests to the configured insights URL, tagging each with a
 * per-install user id kept in SharedPreferences. Events are plain classes whose public properties
 * Jackson serializes into the request body. trackEvent builds each request inside an Observable
 * that runs on a dedicated scheduler. An event whose request throws is kept in storedEvents, and
 * the next request that gets a response re-sends all kept events.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.content.SharedPreferences
import android.os.Build

import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.application.BaseConfig
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler

import java.util.Locale
import java.util.TimeZone
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.schedulers.Schedulers

/**
 * Component to manage tracking with the Deepalytics system
 * Use [Event] and its subclasses to define the events for use
 */
class DeepalyticsComponent(private val objectMapper: ObjectMapper,
                           private val client: OkHttpClient,
                           private val config: BaseConfig,
                           prefs: SharedPreferences) {
    private val priorityManager = SimplePriorityScheduler("Deepalytics")
    /**
     * All sends share this one scheduler, built from an executor of the SimplePriorityScheduler
     * named Deepalytics.
     */
    private val scheduler = Schedulers.from(priorityManager.executorWithPriority(1))
    private val JSON = "application/json; charset=utf-8".toMediaTypeOrNull()
    private val userIdPrefKey = "deepalyticsUserId"

    internal val storedEvents = StoredEventList()
    var userId = prefs.getString(userIdPrefKey, "")

    /**
     * On first run no id is stored, so a random UUID is saved and read back; later launches reuse
     * it as the ss header.
     */
    init {
        if (userId.isEmpty()) {
            prefs.edit().putString(userIdPrefKey, UUID.randomUUID().toString()).apply()
            userId = prefs.getString(userIdPrefKey, "")
        }
    }


    /**
     * Base for tracked events: e names the event type, and time is the moment of creation in epoch
     * milliseconds.
     */
    open class Event(val e: String) {
        var time = System.currentTimeMillis()

        fun toSimpleString(): String {
            return javaClass.simpleName + "@" + Integer.toHexString(hashCode())
        }


        /**
         * Lists only the runtime class's own declared fields via reflection, so inherited fields
         * such as e and time are left out.
         */
        open override fun toString(): String {
            var s = toSimpleString()

            for (field in javaClass.declaredFields) {
                field.isAccessible = true

                s = s + ", " + field.name + ": " + field.get(this)
            }

            return s
        }
    }

    /**
     * Device, app and locale details are captured once, when the event is constructed.
     */
    class IamEvent(val iam: String, val adid: String?) : Event("iam") {
        val device = Build.MANUFACTURER
        val model = Build.MODEL
        val os = "android"
        val osver = Build.VERSION.RELEASE
        val app = D.I().appVals.deepalyticsAppName
        val ver = D.I().application.packageManager.getPackageInfo(D.I().application.packageName, 0).versionName
        val build = D.I().application.packageManager.getPackageInfo(D.I().application.packageName, 0).versionCode
        val tz = TimeZone.getDefault()!!.getDisplayName(Locale.US)
        val locale = D.I().application.resources.configuration.locale
        val ua = DeviceInfoUtils.getUserAgent(D.I().application)
    }

    class ExitEvent : Event("exit")


    // events that can be tracked

    class RequestEvent(val n: String, val res: String, val type: String?) : Event("request")

    class RequestSuccessEvent(val n: String, val etag: String?, val code: String?) : Event("requestSuccess")

    class RequestErrorEvent(val n: String, val error: String?, val code: String?) : Event("requestError")

    class VideoStartEvent(val n: String?, val title: String?, val res: String?) : Event("videoStart")

    class VideoStateEvent(val n: String?, val state: String?, l: Long) : Event("videoState") {
        enum class State {
            playing, buffering, finished, paused
        }

        /**
         * For example, l = 1500 gives tos = 1.5.
         */
        val tos = l / 1000.0 // milliseconds to seconds
    }

    class TemplatesUpdatedEvent(val n: String?) : Event("templatesUpdated")

    class TemplatesErrorEvent(val error: String?) : Event("templatesError")

    class StoryOpenEvent(val n: String?) : Event("storyOpen")

    class StoryLoadedEvent(val res: String?, val start: Double, val pv: Double, val loaded: Double) : Event("storyLoaded")

    class StoryErrorEvent(val n: String?, val error: String?) : Event("storyError")


    /**
     * Returns without sending or storing anything when insightsUrl is null or empty.
     */
    fun trackEvent(event: Event) {
        var url = config.insightsUrl
        if (url == null || url.isEmpty()) {
            return
        }

        val obs = Observable.create(object : Observable.OnSubscribe<Response> {
            override fun call(subscriber: Subscriber<in Response>) {
                NBCLog.i("Analytics", "sending request Deepalytics event $event")
                // execute blocks on the scheduler's thread; a response with any HTTP status, such
                // as 500, counts as success, and only an exception reaches onError.
                subscriber.onNext(client.newCall(Request.Builder()
                    .url(config.insightsUrl!!)
                    .addHeader("ss", userId)
                    .post(RequestBody.create(JSON, objectMapper.writeValueAsString(event)))
                    .build())
                    .execute());
                subscriber.onCompleted()
            }
        })

        // once a request goes through, resend the events that were stored earlier
        val onResponse = { response: Response ->
            if (storedEvents.size > 0) {
                // Each stored event goes back through trackEvent and so is sent asynchronously;
                // the list is cleared right after the re-sends are scheduled, not after they
                // finish.
                for (storedEvent in storedEvents) {
                    trackEvent(storedEvent)
                }
                storedEvents.clear()
            }
            response.close()
        }

        obs.subscribeOn(scheduler)
            .subscribe(object : Observer<Response> {
                override fun onNext(response: Response) {
                    onResponse(response)
                }

                override fun onError(e: Throwable?) {
                    NBCLog.e("deepalyticsEvent", "", e)
                    // Kept for re-sending on the next request that gets a response;
                    // StoredEventList limits how many pile up.
                    storedEvents.add(event)
                }

                override fun onCompleted() {
                }
            })
    }

}
