package com.cylara.shell

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.ManageProfileRequest
import com.cylara.injection.AppModule
import com.cylara.media.advanceUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Token errors: a signed-in reader opens Manage profile, which refreshes the account's
 * entitlements; a refresh the account service refuses is told to the reader by the main screen.
 * The account service's answers (src/test/resources/bedrock) with a refusal for the token refresh; a session
 * past its end is told as expired.
 */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    private val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule val chain: RuleChain = shellData(accountAnswers() + ("api/v4/client/android/users/u1/auth/token" to """{"success":false}"""), mapOf("enable-home-web-fragment" to false)).around(rule)

    @Test
    fun refusedRefreshShowsTheAccountError() {
        assertEquals(rule.activity.getString(R.string.token_exception_message), manageProfileMessage(null))
    }

    @Test
    fun expiredSessionIsToldAsExpired() {
        assertEquals(rule.activity.getString(R.string.session_expired_message), manageProfileMessage("Mon, 01 Jan 2001 00:00:00 GMT"))
    }

    private fun manageProfileMessage(expires: String?): String? {
        var message: String? = null
        val open = {
            rule.runOnUiThread { AppModule.eventBus.post(ManageProfileRequest) }
            advanceUntil(15) {
                message = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
                    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
                message != null
            }
        }
        if (expires == null) signedIn(block = open) else signedIn(expires = expires, block = open)
        return message
    }
}
