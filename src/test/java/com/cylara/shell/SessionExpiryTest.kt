package com.cylara.shell

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.ManageProfileRequest
import com.cylara.injection.AppModule
import com.cylara.media.advanceUntil
import com.dalvolia.bedrock.services.SharedPreferencesService
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.StorageKey
import com.dalvolia.bedrock.v4.session.UserSession
import java.io.File
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Token errors (job 58): a signed-in reader opens Manage profile, which refreshes the account's
 * entitlements; a refresh the account service refuses is told to the reader by the main screen.
 * The account service's answers (src/test/resources/bedrock) lack the token refresh.
 * (A session past its end shows the same message: the refresh's retries run after the client
 * has already signed the reader out, so the last failure is a missing user, not the expiry.)
 */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    private val account = File("src/test/resources/bedrock/api/v4/client/test").let { dir ->
        dir.walk().filter { it.isFile && !it.path.endsWith("u1/auth/token") }
            .associate { "api/v4/client/android/" + it.relativeTo(dir).path to it.readText() }
    }

    @get:Rule val chain: RuleChain = shellData(account, mapOf("enable-home-web-fragment" to false)).around(rule)

    @After fun signOut() { // the account storage outlives the test's Application
        SharedPreferencesService.sharedPreferences.edit().clear().commit()
    }

    @Test
    fun refusedRefreshShowsTheAccountError() {
        AppModule.bedrockRepository // starts the account client and its storage
        val cookie = "SESSION=abc; Expires=Fri, 01 Jan 2100 00:00:00 GMT" // as the sign-in stored it
        SharedPreferencesService.sharedPreferences.edit()
            .putString(StorageKey.USER_ID.key, "u1")
            .putString(StorageKey.COOKIE.key, cookie)
            .putString(StorageKey.USER_SESSION.key, Json.encodeToString(UserSession(BedrockUser("u1"), cookie)))
            .commit()
        rule.runOnUiThread { AppModule.eventBus.post(ManageProfileRequest) }
        var message: String? = null
        advanceUntil(15) {
            message = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            message != null
        }
        assertEquals(rule.activity.getString(R.string.token_exception_message), message)
    }
}
