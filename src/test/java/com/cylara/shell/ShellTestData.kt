package com.cylara.shell

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cylara.activities.MainActivity
import com.cylara.media.MediaTestData
import com.cylara.utils.UserConfigs
import java.io.File
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.shadows.ShadowWebView

/** Content-API answers of the shell's tests: search by id (api/search?q=id:…), as the stand-in names them. */
fun search(id: String, item: String) = "api/search@q=id:$id" to """{"items":[$item]}"""

/** data/main's config with the stand-in host allowed to open in the app (stayInAppAllowList). */
fun allowInAppConfig() = "samplemedia/15.0.1/config.json" to
    File("data/main/samplemedia/15.0.1/config.json").readText().replaceFirst("{", """{"stayInAppAllowList":["localhost"],""")

/**
 * The stand-in hosts (MediaTestData; a test's files win) plus what a returning user's device has: onboarding done
 * and a WebView provider installed.
 */
fun shellData(files: Map<String, String> = emptyMap(), flags: Map<String, Boolean> = emptyMap()): RuleChain =
    RuleChain.outerRule(MediaTestData(mapOf(allowInAppConfig()) + files, flags)).around(object : ExternalResource() {
        override fun before() {
            UserConfigs.updateOnboardingKey()
            ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
        }
    })

/** The intent a link into the app carries (a browser, a notification). */
fun linkIntent(link: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java)

fun WebView.loadedUrl(): String? = org.robolectric.Shadows.shadowOf(this).lastLoadedUrl
