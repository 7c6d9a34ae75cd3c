package com.cylara.utils

import android.content.Context
import androidx.core.net.toUri

object BrowserUtils {

    fun openPlayStore(
        context: Context,
        url: String,
        subscriptionId : String?,
    ) {
        // Any exception from either subscription path falls back to opening the url in a browser.
        try {
            // A null or empty id manages all subscriptions rather than a single one.
            if (subscriptionId.isNullOrEmpty()) {
                manageAllSubscriptions(context, url)
            } else {
                manageSubscription(
                    context,
                    url,
                    subscriptionId
                )
            }
        } catch (e: Exception) {
            openBrowser(context, url)
        }
    }

    fun openBrowser(context: Context, url: String) {
        ActivityStarter.startBrowser(context, url.toUri())
    }

}
