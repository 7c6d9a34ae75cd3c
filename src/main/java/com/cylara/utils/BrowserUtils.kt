/*
 * Opens store or web pages from any Context. openPlayStore picks a subscription-specific or
 * general store page from subscriptionId and, if starting that activity throws, reopens the same
 * url through ActivityStarter as a browser page.
 */
package com.cylara.utils

import android.content.Context
import android.content.Intent
import androidx.core.net.toUri

object BrowserUtils {

    fun openPlayStore(
        context: Context,
        url: String,
        subscriptionId : String?,
    ) {
        try {
            // Null and empty ids both open url as given, with no query parameters added.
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

    /** Opens the store's subscriptions page at [url]. */
    private fun manageAllSubscriptions(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as an
        // application or service context.
        context.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens the store's page of one of this app's subscriptions. */
    private fun manageSubscription(context: Context, url: String, subscriptionId: String) {
        // Appends sku and this app's package name as query parameters, keeping any already present
        // in url.
        val uri = url.toUri().buildUpon()
            .appendQueryParameter("sku", subscriptionId)
            .appendQueryParameter("package", context.packageName)
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
