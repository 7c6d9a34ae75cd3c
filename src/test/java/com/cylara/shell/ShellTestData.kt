package com.cylara.shell

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.media.MediaTestData
import com.cylara.utils.UserConfigs
import com.dalvolia.bedrock.services.SharedPreferencesService
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.StorageKey
import com.dalvolia.bedrock.v4.session.UserSession
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import start.Device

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
            Device.installWebView()
        }
    })

/** The intent a link into the app carries (a browser, a notification). */
fun linkIntent(link: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(link), ApplicationProvider.getApplicationContext(), MainActivity::class.java)

fun WebView.loadedUrl(): String? = org.robolectric.Shadows.shadowOf(this).lastLoadedUrl

/** The account service's answers (src/test/resources/bedrock) where the program asks for them. */
fun accountAnswers(): Map<String, String> = File("src/test/resources/bedrock/api/v4/client/test").let { dir ->
    dir.walk().filter { it.isFile }.associate { "api/v4/client/android/" + it.relativeTo(dir).path to it.readText() }
}

/**
 * A signed-in reader (user u1) as the account client stores one after sign-in; [signedIn] runs [block] so and
 * signs out after it (the account storage outlives each test's Application).
 */
fun signedIn(accessToken: String? = null, expires: String = "Fri, 01 Jan 2100 00:00:00 GMT", block: () -> Unit) {
    AppModule.bedrockRepository // starts the account client and its storage
    val cookie = "SESSION=abc; Expires=$expires"
    val stored = SharedPreferencesService.sharedPreferences
    stored.edit().putString(StorageKey.USER_ID.key, "u1").putString(StorageKey.COOKIE.key, cookie)
        .putString(StorageKey.USER_SESSION.key, Json.encodeToString(UserSession(BedrockUser("u1"), cookie)))
        .putString(StorageKey.USER_ACCESS_TOKEN.key, accessToken).commit()
    try { block() } finally { stored.edit().clear().commit() }
}
