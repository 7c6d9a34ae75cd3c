/*
 * Shows a fast channel as a web page whose address is the channel's web URL plus ad, consent,
 * device and app query parameters. The secondary constructor stores the channel as JSON in the
 * arguments. pushInitialContentToHistory reads it back into contentItem and seeds the history
 * stack. refreshContent and goBackInHistory then load the extended URL whenever the current item
 * is a channel. Ad identifiers and channel settings come from the injected AdIdHelper and
 * ModelStore.
 */
package com.cylara.fragments

import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.mparticle.MParticle
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.adsupport.AdIdHelper
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.analytics.CCPAString
import com.cylara.analytics.Privacy
import com.cylara.config.AppValues
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.FastChannelItem
import com.cylara.model.structures.Story
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.UserConfigs
import com.cylara.utils.appendParameter

import org.koin.android.ext.android.inject

class FastChannelHubFragment() : NBCWebFragment() {

    override val analyticsLocation: AnalyticsSubscriptionBannerLocation =
        AnalyticsSubscriptionBannerLocation.FAST_CHANNEL_HUB

    /**
     * Read once, when the fragment object is created, and null when there is no MParticle instance
     * or current user; it is sent later as vcid, with an empty string in place of null.
     */
    private val mpID = MParticle.getInstance()?.Identity()?.currentUser?.getId()?.toString()

    private val adIdHelper: AdIdHelper by inject()

    private val modelStore: ModelStore by inject()

    /**
     * The channel travels in the arguments Bundle rather than a field, so a fragment recreated
     * through the no-argument constructor can still rebuild it.
     */
    constructor(channel: FastChannelItem) : this() {
        arguments = Bundle().apply {
            putString(
                CONTENT,
                objectMapper.writeValueAsString(channel)
            )
            putString(URL, channel.webUrl)
            putString(ORIGINAL_URL, channel.webUrl)
        }
    }

    override fun pushInitialContentToHistory() {
        // This depends on CONTENT having been written by the channel constructor; it is parsed
        // back as a FastChannelItem.
        contentItem = objectMapper.readValue(
            arguments?.getString(CONTENT),
            FastChannelItem::class.java
        )
        // A recreated view finds the history kept, whose head is already this item.
        contentItem?.let { item ->
            if (history.isEmpty()) history.push(
                item
            )
        }
    }

    override fun refreshContent() {
        // A channel whose webUrl is null loads nothing, but the toolbar is still attached.
        if (contentItem is FastChannelItem) {
            (contentItem as? FastChannelItem)?.webUrl?.let { url ->
                loadUrl(
                    appendFastChannelParams(
                        url
                    )
                )
            }
            attachToolbarToActivity(activity as BaseActivity, null)
        } else {
            super.refreshContent()
        }
    }

    override fun goBackInHistory() {
        // With a single entry nothing happens, so the first item is never popped off.
        if (history.size > 1) {
            history.apply {
                // Pop removes the current item and peek leaves the previous one as the head, so
                // the history stays in step with what is shown.
                pop()
                val previousItem = peek() as ContentItem
                // A Story is handed to the base updateContent, and a channel is reloaded here with
                // its parameters. Any other type leaves the history popped and the page unchanged.
                when (previousItem) {
                    is Story -> updateContent(
                        previousItem
                    )
                    is FastChannelItem -> {
                        contentItem =
                            previousItem
                        previousItem.webUrl?.let { url ->
                            loadUrl(
                                appendFastChannelParams(
                                    url
                                )
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    override fun updateToolbar() {
        // The channel hub uses a black toolbar with the collapsing title turned off.
        toolbarContainer?.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.black_100
            )
        )
        binding?.toolbar?.setTitleEnabled(false)
    }

    // Adds ad, privacy, device and app parameters to the channel URL
    private fun appendFastChannelParams(url: String): String {
        val deviceType = if (resources.getBoolean(R.bool.isLargeLayout)) "5-tablet" else "4-phone"
        // An unknown tracking state (null) is treated as limited. For example, null gives
        // adConsent false, fwlat 1 and an empty ifa, ifatype and did.
        val limitAdTracking = adIdHelper.limitAdTracking ?: true
        val adConsent = !limitAdTracking
        // When the state is known it is converted by FreewheelAdManager; when unknown the value
        // defaults to 1.
        val fwLimitAdTracking =
            adIdHelper.limitAdTracking?.let { FreewheelAdManager.toFWLimitAdTracking(it) } ?: 1
        val appConfig = modelStore.appConfig
        val fastChannel = appConfig.fastChannel
        // The ID is also empty when tracking is allowed but playAdvertisingId is null. With
        // tracking allowed and ID "abc", ifa is "abc", ifatype is "google_advertising_id:" and did
        // is "google_advertising_id:abc".
        val ifaId = adIdHelper.playAdvertisingId.takeUnless { limitAdTracking } ?: ""
        val ifaType = if (ifaId.isNotEmpty()) "google_advertising_id:" else ""
        val did = if (ifaId.isNotEmpty()) "google_advertising_id:$ifaId" else ""

        // Parameters are appended in this fixed order. A missing value is passed as an empty
        // string instead of being left out, and adidtype is always sent, even when there is no ID.
        return Uri.parse(url)
            .appendParameter(
                "chromeless",
                "true"
            )
            .appendParameter(
                "platform",
                "android"
            )
            .appendParameter(
                "adconsent",
                adConsent.toString()
            )
            .appendParameter(
                "did",
                did
            )
            .appendParameter(
                "adidtype",
                "google_advertising_id"
            )
            .appendParameter(
                "gpp",
                Privacy.gpp ?: ""
            )
            .appendParameter(
                "gppsid",
                Privacy.gppSid ?: ""
            )
            .appendParameter(
                "usprivacy",
                CCPAString.value ?: ""
            )
            .appendParameter("fwlat", fwLimitAdTracking.toString())
            .appendParameter("devicetype", deviceType)
            .appendParameter("devicemake", Build.MANUFACTURER)
            .appendParameter("devicemodel", Build.MODEL)
            .appendParameter("appname", getResources().getString(R.string.app_name))
            .appendParameter("appversion", "15.0.1")
            .appendParameter("appbundle", context?.packageName ?: "")
            .appendParameter("appstoreurl", appConfig.appstoreUrl ?: "")
            .appendParameter("csid", fastChannel?.csid ?: "")
            .appendParameter("afid", fastChannel?.afid ?: "")
            .appendParameter("sfid", fastChannel?.sfid ?: "")
            .appendParameter(
                "fwuseragent",
                DeviceInfoUtils.getUserAgent()
            )
            .appendParameter("fwnielsenappid", AppValues.freewheelNielsenAppId)
            .appendParameter("vip", UserConfigs.getIp())
            .appendParameter("nw", fastChannel?.networkId?.toString() ?: "")
            .appendParameter("prof", fastChannel?.profile ?: "")
            .appendParameter("vcid", mpID ?: "")
            .appendParameter("ifatype", ifaType)
            .appendParameter("ifa", ifaId)
            .appendParameter("fwsitepage", "")
            .toString()
    }

}
