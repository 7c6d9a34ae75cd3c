/*
 * Builds an Apple sign-in authorization URL that uses PKCE. A random code verifier is hashed with
 * SHA-256 into a challenge and sent along with a random state value. The verifier, challenge and
 * state are lazy, so the first read fixes them for the life of the instance, and the URL and any
 * later use read the same values. Every random value comes from one SecureRandom and is encoded as
 * unpadded URL-safe Base64.
 */
package com.cylara.auth

import android.net.Uri
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

class AppleSignInManager(
    val config: AppleSignInConfig
) {
    companion object {
        const val CLIENT_ID = "YOUR_APPLE_CLIENT_ID"
        const val REDIRECT_URI = "https://auth.example/websdk/v2/authenticate/"
    }

    private val secureRandom = SecureRandom()

    /**
     * 64 random bytes encode to 86 characters, which falls inside the 43 to 128 character range
     * PKCE allows.
     */
    val codeVerifier: String by lazy {
        generateCodeVerifier()
    }

    /**
     * Reading this forces codeVerifier first, so the challenge always matches the verifier this
     * instance holds.
     */
    val codeChallenge: String by lazy {
        toCodeChallenge(codeVerifier)
    }

    val state: String by lazy {
        // 16 bytes encode to 22 characters and are sent back with the response.
        randomBase64Url(numBytes = 16)
    }

    fun buildAuthorizationUrl(): String {
        val responseType = if (config.includeIdToken) "code id_token" else "code"
        // Uri.Builder percent-encodes each query value, so the space-joined scope and the redirect
        // URI need no manual escaping.
        return Uri.Builder()
            .scheme("https")
            .authority("appleid.apple.com")
            .path("/auth/authorize")
            .appendQueryParameter("response_type", responseType)
            .appendQueryParameter("response_mode", "form_post")
            .appendQueryParameter("client_id", config.clientId)
            .appendQueryParameter("redirect_uri", config.redirectUri)
            .appendQueryParameter("scope", config.scope.joinToString(" "))
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .build()
            .toString()
    }

    private fun generateCodeVerifier(): String {
        return randomBase64Url(numBytes = 64)
    }

    private fun randomBase64Url(numBytes: Int): String {
        val bytes = ByteArray(numBytes)
        secureRandom.nextBytes(bytes)
        return toBase64UrlNoPad(bytes)
    }

    private fun toCodeChallenge(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The verifier holds only URL-safe Base64 characters, so US-ASCII encoding keeps every
        // character. The 32-byte hash encodes to 43 characters.
        val hash = digest.digest(input.toByteArray(Charsets.US_ASCII))
        return toBase64UrlNoPad(hash)
    }

    /**
     * NO_WRAP keeps the output on one line, and NO_PADDING drops trailing '=' characters.
     */
    private fun toBase64UrlNoPad(bytes: ByteArray): String {
        return Base64.encodeToString(
            bytes,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
    }
}
