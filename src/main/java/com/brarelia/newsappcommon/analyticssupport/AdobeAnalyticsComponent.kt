/*
 * Sends page views and user actions to Adobe Analytics through the Adobe Mobile SDK. Every page
 * view, and every action that is not null, carries a shared set of context data. The constructor
 * sets up the SDK and builds the fixed entries once, and each call adds the current time values.
 * Enum keys are then turned into the string keys the SDK receives. A successful send is also
 * posted on the event bus as a debug message and logged. pause and resume switch the SDK's
 * lifecycle data collection off and on.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils

import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

/**
 * The Application is the SDK context. util supplies a shared map of date formatters, which
 * getCurrentEasternTime fills lazily.
 */
class AdobeAnalyticsComponent(private val application: Application, appConfig: ApplicationConfiguration,
                              appVals: ApplicationVals, private val util: EventTrackerUtil,
                              private val eventBus: EventBus) {

    /**
     * This is a time zone ID read once from resources. Every time value in the context data uses
     * it, whatever zone the device is set to.
     */
    private val defaultTimeZone: String = D.I().resources.getString(R.string.default_time_zone)
    private val NOT_AVAILABLE = "not available"
    private val persistentContextData:Map<AdobeContextData, String>

    init {
        Config.setDebugLogging(appConfig.isDebugMode())
        Config.setContext(application)


        var pInfo: PackageInfo? = null
        try {
            pInfo = application.packageManager.getPackageInfo(application.getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            NBCLog.w("DEBUG", "", e)
        }
        // APP_VERSION joins versionName and versionCode with a dot, so name "4.2" and code 310
        // give "4.2.310". APP and NETWORK both take analyticsAppName.
        persistentContextData = mapOf(

                AdobeContextData.APP to appVals.analyticsAppName,
                AdobeContextData.APP_VERSION to "${if (pInfo != null) pInfo!!.versionName else null}.${if (pInfo != null) pInfo!!.versionCode else null}",
                AdobeContextData.PLATFORM to appVals.analyticsPlatform,
                AdobeContextData.NETWORK to appVals.analyticsAppName
        )
        NBCLog.i("Analytics", "Adobe init")
    }

    /**
     * Persistent context values plus the current Eastern minute, hour, day and date.
     */
    fun getCommonContextData(): HashMap<AdobeContextData, String> {
        val contextData = HashMap<AdobeContextData, String>()
        contextData.putAll(persistentContextData)
        // Each value is formatted separately. At 14:05 on a Monday in the configured zone, MINUTE
        // is "14:05", HOUR is "14" and DAY is "Monday"; DATE uses the MM-dd-yyyy pattern.
        contextData.put(AdobeContextData.MINUTE, getCurrentEasternTime("HH:mm"))
        contextData.put(AdobeContextData.HOUR, getCurrentEasternTime("HH"))
        contextData.put(AdobeContextData.DAY, getCurrentEasternTime("EEEE"))
        contextData.put(AdobeContextData.DATE, getCurrentEasternTime("MM-dd-yyyy"))
        return contextData
    }

    fun trackAction(action: AnalyticsAction?, contextData: HashMap<AdobeContextData, String>) {
        if (action != null) {
            // A null action is skipped. Otherwise the caller's map is changed in place, and a
            // common entry replaces any caller entry with the same key.
            contextData.putAll(getCommonContextData())
            val actionString = action.value
            // SDK exceptions are caught and logged here, so they do not reach the caller. The
            // debug post and info log follow only a send that did not throw.
            try {
                Analytics.trackAction(actionString, convertContextDataMapping(contextData))
                eventBus.post(DebugHelper.MessageEvent("Adobe trackAction - " + actionString))
                NBCLog.i("Analytics", "Adobe trackAction $actionString")
            } catch (e: Exception) {
                NBCLog.i("Analytics", "Adobe failed trackAction $actionString", e)
            }

        }
    }

    fun trackPage(currPage: String, contextData: HashMap<AdobeContextData, String>) {
        contextData.putAll(getCommonContextData())
        try {
            Analytics.trackState(currPage, convertContextDataMapping(contextData))
            eventBus.post(DebugHelper.MessageEvent("Adobe trackPage - " + currPage))
            NBCLog.i("Analytics", "Adobe trackPage $currPage")
        } catch (e: Exception) {
            NBCLog.i("Analytics", "Adobe failed trackPage $currPage", e)
        }

    }

    fun pause() {
        Config.pauseCollectingLifecycleData()
        eventBus.post(DebugHelper.MessageEvent("Adobe pause"))
        NBCLog.i("Analytics", "Adobe pause")
    }

    fun resume(activity: Activity) {
        Config.collectLifecycleData(activity)
        eventBus.post(DebugHelper.MessageEvent("Adobe resume " + activity.javaClass.getSimpleName()))
        NBCLog.i("Analytics", "Adobe resume")
    }

    /**
     * Each key becomes its enum value string, so HOUR becomes "news.hour". Each value goes through
     * getMetadataValue, so an empty value is sent as "not available".
     */
    private fun convertContextDataMapping(input: Map<AdobeContextData, String>): Map<String, Any> {
        val output = HashMap<String, Any>()
        for (key in input.keys) {
            output.put(key.value, getMetadataValue(input[key]))
        }
        return output
    }


    /**
     * Formatters are cached per pattern in util's map. The first request for a pattern creates a
     * US-locale formatter in defaultTimeZone and stores it.
     */
    fun getCurrentEasternTime(format: String): String {
        if (!util.getDateFormatMap().containsKey(format)) {
            val date = SimpleDateFormat(format, Locale.US)
            date.setTimeZone(TimeZone.getTimeZone(defaultTimeZone))
            util.getDateFormatMap()[format] = date
        }
        // The formatter is cloned before use, so the cached SimpleDateFormat, which is not
        // thread-safe, is never used for formatting. A missing formatter gives "not available".
        val formatter = (util.getDateFormatMap().get(format)?.clone() as SimpleDateFormat?)?.apply { setTimeZone(TimeZone.getTimeZone(defaultTimeZone)) }
        return getMetadataValue(formatter?.format(Date()))
    }

    /**
     * Null and empty strings both become NOT_AVAILABLE. Any other string, whitespace included, is
     * returned unchanged.
     */
    fun getMetadataValue(value: String?): String {
        return if (!TextUtils.isEmpty(value)) value!! else NOT_AVAILABLE
    }
}
