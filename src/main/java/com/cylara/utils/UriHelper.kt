/*
 * Builds outbound URIs by adding query parameters drawn from remote app config, ad-ID state and
 * privacy strings, and decides whether a link opens inside the app. Every method returns a new Uri
 * built through appendParameter, so callers must use the return value. Domain checks run on
 * getBaseUri, so the query and fragment never affect a match. Config is read from
 * AppModule.modelStore on each call, so a config refresh applies to the next call.
 */
package com.cylara.utils

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import com.cylara.R
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.CCPAString
import com.cylara.analytics.Privacy
import com.cylara.injection.AppModule

object UriHelper {
    /**
     * Resolved on first access, so AppModule.context must be set before addAppReferrerParameter
     * first adds a cid.
     */
    private val referrer by lazy {
        AppModule.context.getString(R.string.app_referrer)
    }

    fun addAppReferrerParameter(uri: Uri): Uri {
        val allowList = AppModule.modelStore.appConfig.networkDomainList ?: listOf()
        return if (NBCStringUtils.listContainsSubstring(uri.getBaseUri().toString(), allowList)) {
            uri.appendParameter("cid", referrer)
        } else {
            uri
        }
    }

    /**
     * The API base a subscriber's requests go to (the [apiUrl]'s subscriber path), or null for a
     * reader without a subscription, who uses [apiUrl] itself.
     */
    fun getSubscriberPath(apiUrl: String): String? =
        if (AppModule.bedrockRepository.isSubscribed()) "${apiUrl.trimEnd('/')}/subscriber" else null

    fun addStayInAppUriParameters(uri: Uri): Uri {
        var finalUri = uri
        val stayInAppUriParameters = AppModule.modelStore.appConfig.stayInAppUriParameters ?: mapOf()
        // Each entry is appended as-is; a key already in the URI gets a second occurrence rather
        // than being replaced.
        for ((key, value) in stayInAppUriParameters) {
            finalUri = finalUri.appendParameter(key, value)
        }
        return finalUri
    }

    fun addLiveVideoParameters(uri: Uri, resources: Resources, context: Context?): Uri {
        return uri
            .appendParameter("platform", "android")
            .appendParameter("adconsent", (!(AppModule.adIdHelper.limitAdTracking ?: true)).toString())
            .appendParameter("did", AppModule.adIdHelper.playAdvertisingId ?: "")
            .appendParameter("adidtype", "google_advertising_id")
            .appendParameter("gpp", Privacy.gpp ?: "")
            .appendParameter("gppsid", Privacy.gppSid ?: "")
            .appendParameter("usprivacy", CCPAString.value ?: "")
            .appendParameter(
                "fwlat",
                (AppModule.adIdHelper.limitAdTracking?.let { FreewheelAdManager.toFWLimitAdTracking(it) } ?: 1).toString()
            )
            .appendParameter("ifatype", "aaid")
            .appendParameter("devicetype", if (resources.getBoolean(R.bool.isLargeLayout)) "5-tablet" else "4-phone")
            .appendParameter("devicemake", Build.MANUFACTURER)
            .appendParameter("devicemodel", Build.MODEL)
            .appendParameter("appname", resources.getString(R.string.app_name))
            .appendParameter("appversion", "12.1.0")
            .appendParameter("appbundle", context?.packageName ?: "")
    }

    fun addLocalReferrerParameter(uri: Uri): Uri {
        return uri.appendParameter("ref", "nbcnewsapp")
    }

    fun shouldOpenInternally(uri: Uri): Boolean {
        val allowList = AppModule.modelStore.appConfig.stayInAppAllowList ?: listOf()
        val excludeList = AppModule.modelStore.appConfig.stayInAppExcludeList ?: listOf()
        return when {
            // The exclude list is checked first, so a URI matching both lists opens externally; no
            // match or empty lists also give false.
            NBCStringUtils.listContainsSubstring(uri.getBaseUri().toString(), excludeList) -> false
            NBCStringUtils.listContainsSubstring(uri.getBaseUri().toString(), allowList) -> true
            else -> false
        }
    }

    private fun Uri.appendIfAbsent(key: String, value: String): Uri {
        // Returns the same Uri when the key is present with any value, even an empty one.
        return if (getQueryParameter(key) == null) {
            appendParameter(key, value)
        } else {
            this
        }
    }

}
