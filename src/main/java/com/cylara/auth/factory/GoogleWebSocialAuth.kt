/*
 * Runs a browser-based Google OAuth 2.0 authorization-code sign-in with PKCE and reports the
 * outcome through one stored callback. launchSignIn must come first: it saves the callback, a
 * fresh code verifier and a random state, then opens the authorization URL in a Custom Tab. The
 * app then passes the redirect URI to handleAuthRedirect, which checks its error, code and state
 * parameters, exchanges the code at the token endpoint and decodes the ID token payload into a
 * GoogleUser. One process-wide instance holds pendingAuth, codeVerifier and pendingState, and
 * every outcome path invokes the callback once and then clears it.
 */
package com.cylara.auth.factory

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Singleton SocialAuth implementation for Google Sign-In in the browser
 * Uses injected OkHttpClient from Koin
 * Accepts a custom CoroutineDispatcher for the redirect handling
 */
class GoogleWebSocialAuth private constructor(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : SocialAuth, KoinComponent {

    companion object {
        private const val GOOGLE_ID =
            "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com"
        private const val REDIRECT_URI =
            "com.googleusercontent.apps.YOUR_GOOGLE_CLIENT_ID:/oauth2redirect"
        private const val AUTH_URL = "https://accounts.google.com/o/oauth2/v2/auth"
        private const val TOKEN_URL = "https://oauth2.googleapis.com/token"

        private val SCOPES = listOf("openid", "email", "profile")

        /**
         * Double-checked locking: the unsynchronized read is the fast path, and the second check
         * inside synchronized keeps two racing threads from both constructing an instance.
         */
        @Volatile
        private var instance: GoogleWebSocialAuth? = null

        @JvmStatic
        fun getInstance(dispatcher: CoroutineDispatcher = Dispatchers.IO): GoogleWebSocialAuth {
            return instance ?: synchronized(this) {
                instance ?: GoogleWebSocialAuth(dispatcher).also { instance = it }
            }
        }
    }

    // Injected OkHttpClient from Koin
    private val client: OkHttpClient by inject()

    /**
     * Holds the caller's callback between launchSignIn and the redirect; when null, a redirect
     * that arrives invokes nothing.
     */
    private var pendingAuth: ((GoogleAuthResult) -> Unit)? = null
    /**
     * Must survive until exchangeCodeForTokens sends it, and each launch overwrites it, so the
     * exchange always sends the verifier of the most recent launch.
     */
    private var codeVerifier: String = ""
    private var pendingState: String? = null

    override fun launchSignIn(activity: Activity, callback: (GoogleAuthResult) -> Unit) {
        pendingAuth = callback

        // Generate PKCE verifier and challenge
        codeVerifier = pkceCodeVerifier()
        val codeChallenge = pkceCodeChallengeS256(codeVerifier)
        // Echoed back on the redirect and compared there, tying the response to this launch.
        val state = UUID.randomUUID().toString()
        pendingState = state

        // Build authorization URL
        val authUri = Uri.parse(AUTH_URL).buildUpon().apply {
            appendQueryParameter("client_id", GOOGLE_ID)
            appendQueryParameter("redirect_uri", REDIRECT_URI)
            appendQueryParameter("response_type", "code")
            // The scope parameter is space-separated, giving "openid email profile".
            appendQueryParameter("scope", SCOPES.joinToString(" "))
            appendQueryParameter("code_challenge", codeChallenge)
            appendQueryParameter("code_challenge_method", "S256")
            appendQueryParameter("state", state)
        }.build()

        // Launch Chrome Custom Tab
        launchChromeCustomTab(authUri, activity)
    }

    /**
     * The Result is success even when an error or cancellation was delivered through the callback;
     * a failure holds only exceptions thrown outside exchangeCodeForTokens, which catches its own.
     */
    suspend fun handleAuthRedirect(uri: Uri): Result<Unit> = withContext(dispatcher) {
        runCatching {
            val code = uri.getQueryParameter("code")
            val state = uri.getQueryParameter("state")
            val error = uri.getQueryParameter("error")

            when {
                // An error parameter wins even when a code is also present.
                error != null -> {
                    withContext(Dispatchers.Main) {
                        pendingAuth?.invoke(GoogleAuthResult.Error("Authentication failed: $error"))
                        pendingAuth = null
                    }
                }

                code != null && state != null -> {
                    val expectedState = pendingState
                    // isEqual compares the bytes in time that does not depend on where they first
                    // differ; a null pendingState, as before any launch or after one redirect was
                    // consumed, counts as a mismatch.
                    if (expectedState != null && MessageDigest.isEqual(
                            state.toByteArray(StandardCharsets.UTF_8),
                            expectedState.toByteArray(StandardCharsets.UTF_8)
                        )
                    ) {
                        // Cleared before the exchange, so a second redirect with the same state
                        // takes the mismatch branch.
                        pendingState = null
                        // Exchange authorization code for tokens
                        exchangeCodeForTokens(code)
                    } else {
                        withContext(Dispatchers.Main) {
                            pendingAuth?.invoke(GoogleAuthResult.Error("Authentication failed: state mismatch"))
                            pendingAuth = null
                        }
                    }
                }

                else -> {
                    // Reached when there is no error and the code or state is missing, for example
                    // a code without a state, and reported as Cancelled.
                    withContext(Dispatchers.Main) {
                        pendingAuth?.invoke(GoogleAuthResult.Cancelled)
                        pendingAuth = null
                    }
                }
            }
        }
    }

    private fun launchChromeCustomTab(uri: Uri, activity: Activity) {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setToolbarColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.white
                )
            ) // Using white from android.R.color
            .build()

        customTabsIntent.intent.data = uri
        // Without an Activity context the start would need this flag; here it also opens the tab
        // in its own task.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // startActivity throws when nothing can handle the intent; the callback then runs on the
        // caller's thread rather than on Main.
        try {
            activity.startActivity(customTabsIntent.intent)
        } catch (e: Exception) {
            pendingAuth?.invoke(GoogleAuthResult.Error("Failed to launch browser: ${e.message}", e))
            pendingAuth = null
        }
    }

    private suspend fun exchangeCodeForTokens(authCode: String) {
        try {
            val requestBody = FormBody.Builder()
                .add("client_id", GOOGLE_ID)
                .add("code", authCode)
                .add("code_verifier", codeVerifier)
                .add("redirect_uri", REDIRECT_URI)
                .add("grant_type", "authorization_code")
                .build()

            val request = Request.Builder()
                .url(TOKEN_URL)
                .post(requestBody)
                .build()

            // execute blocks, so it runs on whatever dispatcher handleAuthRedirect switched to.
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string()

            // A non-2xx status or a missing body is reported with the HTTP reason phrase; a body
            // without id_token makes getString throw, which lands in the catch below.
            if (response.isSuccessful && responseBody != null) {
                val tokenResponse = JSONObject(responseBody)
                val idToken = tokenResponse.getString("id_token")

                // Parse ID token for user information
                withContext(Dispatchers.Main) {
                    parseIdToken(idToken)
                }
            } else {
                withContext(Dispatchers.Main) {
                    pendingAuth?.invoke(GoogleAuthResult.Error("Token exchange failed: ${response.message}"))
                    pendingAuth = null
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                pendingAuth?.invoke(GoogleAuthResult.Error("Token exchange error", e))
                pendingAuth = null
            }
        }
    }

    private fun parseIdToken(idToken: String) {
        try {
            // An ID token is header.payload.signature; only the middle segment is decoded here.
            val parts = idToken.split(".")
            if (parts.size != 3) {
                pendingAuth?.invoke(GoogleAuthResult.Error("ID token is malformed"))
                pendingAuth = null
                return
            }

            // Token segments are base64url without padding, which these flags match.
            val payload = String(
                Base64.decode(
                    parts[1],
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                ),
                StandardCharsets.UTF_8
            )

            val json = JSONObject(payload)

            // Claims that are absent become empty strings instead of failing.
            val user = GoogleUser(
                idToken,
                json.optString("email", ""),
                json.optString("given_name", ""),
                json.optString("family_name", "")
            )

            // Like the error paths, pendingAuth is cleared after success. This runs on Main.
            pendingAuth?.invoke(GoogleAuthResult.Success(user))
            pendingAuth = null
        } catch (e: Exception) {
            pendingAuth?.invoke(GoogleAuthResult.Error("ID token parsing error", e))
            pendingAuth = null
        }
    }

    private fun pkceCodeVerifier(): String {
        // 32 random bytes encode to 43 unpadded base64url characters.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    private fun pkceCodeChallengeS256(verifier: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The verifier is pure base64url, so US-ASCII encoding is lossless; the 32-byte SHA-256
        // hash again encodes to 43 characters for the S256 challenge.
        val hash = digest.digest(verifier.toByteArray(StandardCharsets.US_ASCII))
        return Base64.encodeToString(hash, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
