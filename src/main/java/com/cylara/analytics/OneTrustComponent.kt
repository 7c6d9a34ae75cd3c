package com.cylara.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Reads consent data from the consent SDK and passes consent changes to the analytics tracker.
 */
object OneTrustComponent : KoinComponent {

    private val sdk: OTPublishersHeadlessSDK
        get() = get()

    /** Registered for the SDK's "SPD_BG" broadcast, sent when the sale-of-data consent changes. */
    val ccpaBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            NBCLog.i("OneTrust", "Consent changed, opted in: ${CCPAString.userOptedIn}")
            AppModule.eventTracker.setUserConsent(CCPAString.userOptedIn)
        }
    }

    /** JavaScript that hands the user's consent to a web page; null before consent data is loaded. */
    fun getConsentJsString(): String? = sdk.getOTConsentJSForWebView()

    /** The banner's cookie settings button text; null before consent data is loaded. */
    fun getCookieSettingText(context: Context): String? =
        sdk.getBannerData()?.optString("CookieSettingButtonText")

    /** True when the consent data was downloaded for the US, or when its region is not known yet. */
    fun isUserInUS(): Boolean =
        sdk.getLastDataDownloadedLocation()?.country?.equals("US", ignoreCase = true) ?: true

    fun showPreferenceCenter(activity: FragmentActivity) {
        sdk.showPreferenceCenterUI(activity)
    }
}
