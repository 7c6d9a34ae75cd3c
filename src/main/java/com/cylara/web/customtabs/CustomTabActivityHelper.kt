package com.cylara.web.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService

/**
 * Opens a link in a Custom Tab of the browser that provides them; where no installed browser
 * does, the [CustomTabFallback] opens the link instead.
 */
object CustomTabActivityHelper {

    interface CustomTabFallback {
        fun openUri(context: Context, uri: Uri)
    }

    fun openCustomTab(context: Context, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: CustomTabFallback?) {
        val packageName = customTabsPackage(context)
        if (packageName == null) {
            fallback?.openUri(context, uri)
        } else {
            customTabsIntent.intent.setPackage(packageName)
            customTabsIntent.launchUrl(context, uri)
        }
    }

    /** The default browser if it supports Custom Tabs, else the first browser that does, else null. */
    private fun customTabsPackage(context: Context): String? {
        val pm = context.packageManager
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        val defaultBrowser = pm.resolveActivity(viewIntent, 0)?.activityInfo?.packageName
        val supporting = pm.queryIntentActivities(viewIntent, 0)
            .map { it.activityInfo.packageName }
            .filter { pkg ->
                pm.resolveService(Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(pkg), 0) != null
            }
        return if (defaultBrowser in supporting) defaultBrowser else supporting.firstOrNull()
    }
}
