package com.cylara.analytics

import android.app.Application
import com.cylara.config.AppValues
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DebugHelper
import com.nielsen.app.sdk.AppSdk
import de.greenrobot.event.EventBus
import org.json.JSONObject

/** Send static page views and the user's opt-out choice to the audience-measurement SDK. */
class NielsenComponent(application: Application, private val eventBus: EventBus) {

    private val appSdk = AppSdk(application, AppValues.getNielsenMappings())

    fun trackPage(pageName: String, contextData: Map<String, String>) {
        appSdk.loadMetadata(JSONObject(contextData))
        eventBus.post(DebugHelper.MessageEvent("Nielsen trackPage - $pageName"))
        NBCLog.i("Analytics", "Nielsen trackPage $pageName")
    }

    /** The page that lets the user opt out; empty until the SDK has one. */
    fun getUserOptOutURLString(): String = appSdk.userOptOutURLString().orEmpty()

    /** Passes the URL the opt-out page navigated to back to the SDK. */
    fun userOptOut(url: String) {
        appSdk.userOptOut(url)
    }
}

enum class NielsenContextData(val value: String) {
    TYPE("type"),
    TYPE_STATIC("static"),
    SECTION("section"),
    ASSET_ID("assetid"),
    SEG_A("segA"),
    SEG_C("segC")
}
