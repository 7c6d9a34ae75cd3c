/*
 * Exposes app configuration read from Android string and boolean resources through
 * AppModule.context, so that context must be set before any member is read. Most values are lazy:
 * each is looked up on first access and then cached for the process, while the two functions read
 * resources again on every call.
 */
package com.cylara.config

import com.cylara.R
import com.cylara.injection.AppModule
import org.json.JSONObject

object AppValues {
    val fullappname by lazy { AppModule.context.getString(R.string.config_full_app_name) }
    val mobileApiAppName by lazy { AppModule.context.getString(R.string.config_mobile_api_app_name) }

    val comscoreAppName by lazy { AppModule.context.getString(R.string.config_comscore_app_name) }
    val comscoreC2 by lazy { AppModule.context.getString(R.string.config_comscore_c2) }

    val analyticsAppName by lazy { AppModule.context.getString(R.string.config_analytics_app_name) }

    val analyticsPageAppName by lazy {
        AppModule.context.getString(
            R.string.config_analytics_page_app_name
        )
    }
    val analyticsNetwork by lazy { AppModule.context.getString(R.string.config_analytics_network) }

    val freewheelNielsenAppId by lazy { AppModule.context.getString(R.string.config_fw_nielsen_app_id) }

    /**
     * Builds a new JSONObject on each call, with the keys appid, appname and sfcode each filled
     * from its own string resource.
     */
    fun getNielsenMappings(): JSONObject {
        val json = JSONObject()
        json.put("appid", AppModule.context.getString(R.string.config_nielsen_app_id))
        json.put("appname", AppModule.context.getString(R.string.config_nielsen_app_name))
        json.put("sfcode", AppModule.context.getString(R.string.config_nielsen_sfcode))
        return json
    }

    /**
     * This is fixed text rather than a resource, so it does not change with the build's resources.
     */
    val userAgent by lazy { "BrareLia_Android_v12.1.0" }

    val iterateAppName by lazy { AppModule.context.getString(R.string.config_iterate_app_name) }

    /**
     * The boolean is not cached and is read from resources on every call.
     */
    fun usesUrbanAirshipPush(): Boolean =
        AppModule.context.resources.getBoolean(R.bool.config_uses_urban_airship_push)

    val onboardingIntroFilename by lazy { AppModule.context.getString(R.string.config_onboarding_intro_filename) }
    val onboardingOutroFilename by lazy { AppModule.context.getString(R.string.config_onboarding_outro_filename) }

    val newsletterId by lazy { AppModule.context.getString(R.string.config_newsletter_id) }
}
