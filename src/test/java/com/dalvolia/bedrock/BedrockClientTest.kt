/*
 * Exercises the account client's public calls over HTTP against a StandInServer that answers from
 * the src/test/resources/bedrock folder: sign-in, registration, one-time codes, password reset,
 * profile fetch and update, and sign-out. The server and the configured client are created lazily
 * in the companion object and shared by all tests, so the server's request log keeps growing from
 * test to test. Tests that need a session sign in first, then call storeSessionCookie to write the
 * session with a chosen expiry, and use requests to show whether a call reached the server.
 */
package com.dalvolia.bedrock

import androidx.test.core.app.ApplicationProvider
import com.dalvolia.bedrock.services.SharedPreferencesService
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm
import com.dalvolia.bedrock.v4.client.profile.model.ProfileField
import com.dalvolia.bedrock.v4.config.BedrockClientManager
import com.dalvolia.bedrock.v4.config.initializeBedrock
import com.dalvolia.bedrock.v4.core.failure.EmailValidationException
import com.dalvolia.bedrock.v4.core.failure.SerializationErrorException
import com.dalvolia.bedrock.v4.core.failure.SessionExpiredException
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.StorageKey
import com.dalvolia.bedrock.v4.session.UserSession
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * The account client's public calls, as the main program's repository makes them, against the
 * stand-in server serving src/test/resources/bedrock.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the program's Application is not in the build yet
class BedrockClientTest {

    companion object {
        /**
         * Built on first use with port argument 0; the client's base URL reads server.port, so the
         * URL follows whatever port the server reports.
         */
        private val server by lazy { StandInServer(File("src/test/resources/bedrock"), 0) }

        // The client and its session storage are process-wide, so they are set up once.
        private val client: BedrockClientContract by lazy {
            // Initialization on the application context runs before configureAndGetClient in the
            // same lazy block, so the first test that touches client does both, once.
            ApplicationProvider.getApplicationContext<android.content.Context>().initializeBedrock(false)
            BedrockClientManager.configureAndGetClient {
                baseUrl = "http://localhost:${server.port}/"
                // The clientId appears in request paths, for example
                // /api/v4/client/test/auth/token, which the sign-in test counts.
                clientId = "test"
                brand = "news"
                scope = "client"
                clientSecret = "secret"
            }
        }
    }

    /**
     * The server sets the SESSION cookie on sign-in and the client keeps it with the user session;
     * this folder's answers set none (each test picks the session's expiry), so both are stored here as the sign-in would have.
     */
    private fun storeSessionCookie(expires: String, userId: String = "u1") {
        // the client drops the sign-in's cookie-less session in the background; that is awaited first
        runBlocking { withTimeoutOrNull(2000) { while (client.getUserId() != null) delay(10) } }
        // The caller picks the expiry: a 2100 date keeps the session usable, while the 1970 date
        // in the expiry test makes signOut throw SessionExpiredException without a server call.
        val cookie = "SESSION=abc; Expires=$expires"
        // All three keys are written in one edit, and commit() returns only after the write, so
        // the next client call finds a complete session for userId.
        SharedPreferencesService.sharedPreferences.edit()
            .putString(StorageKey.USER_ID.key, userId)
            .putString(StorageKey.COOKIE.key, cookie)
            .putString(StorageKey.USER_SESSION.key, Json.encodeToString(UserSession(BedrockUser(userId), cookie)))
            .commit()
    }

    /**
     * Counts every logged request whose path ends with the suffix. The log is shared by all tests,
     * so callers compare counts from before and after a call, or ask for at least one, never for
     * an exact number.
     */
    private fun requests(path: String) = server.requests.count { it.endsWith(path) }

    @Test
    fun signInWithEmailAndPasswordStoresTheSession() = runBlocking {
        val response = client.signIn("ann@example.com", "secret1", false)

        assertEquals("u1", response.accessData.userId)
        assertEquals("u1", client.getUserId())
        assertTrue(requests("/api/v4/client/test/auth/token") >= 1)
    }

    @Test
    fun createAccountRegistersAndSignsIn() = runBlocking {
        // Success together with user id u1 afterwards shows that registration leaves the client
        // signed in.
        val response = client.registerOTPEnabled(OTPRegisterForm("new@example.com", "secret1", "default-Android"))

        assertTrue(response.success)
        assertEquals("u1", client.getUserId())
    }

    @Test
    fun passcodeIsRequestedAndVerified() = runBlocking {
        // Requesting the code returns the server's message; verifying the code then signs the user
        // in as u1.
        assertEquals("Code sent", client.requestOneTimeCode("ann@example.com").data.message)

        val verified = client.verifyOneTimeCode("ann@example.com", "123456")

        assertEquals("u1", verified.data.userId)
        assertEquals("u1", client.getUserId())
    }

    @Test
    fun passwordResetIsRequested() = runBlocking {
        val result = client.forgotPassword("ann@example.com")

        assertEquals("Reset e-mail sent", result.getOrThrow().data.message)
    }

    @Test
    fun malformedEmailIsRejectedBeforeAnyRequest() {
        val before = requests("/users/password/forgot")

        // The address has no @, so forgotPassword throws EmailValidationException; the unchanged
        // count after it shows that no reset request went out.
        assertThrows(EmailValidationException::class.java) {
            runBlocking { client.forgotPassword("ann.example.com") }
        }
        assertEquals(before, requests("/users/password/forgot"))
    }

    @Test
    fun profileIsFetchedAndUpdated() = runBlocking {
        client.signIn("ann@example.com", "secret1", false)
        // A far-future expiry keeps the stored session valid for both profile calls.
        storeSessionCookie("Fri, 01 Jan 2100 00:00:00 GMT")

        // getUserProfile returns a Result, and getOrThrow makes a failure fail the test with its
        // cause.
        val profile = client.getUserProfile(null).getOrThrow()
        assertEquals("Ann", profile.data.firstName)

        val updated = client.updateProfile(mapOf(ProfileField.FIRST_NAME to "Anna"))
        assertEquals("Profile updated", updated.data.message)
    }

    @Test
    fun signOutClearsTheSession() = runBlocking {
        client.signIn("ann@example.com", "secret1", false)
        storeSessionCookie("Fri, 01 Jan 2100 00:00:00 GMT")

        assertEquals("Signed out", client.signOut().data.message)
        assertNull(client.getUserId())
    }

    @Test
    fun signOutWithAnUnreadableAnswerStillClearsTheSession() {
        runBlocking { client.signIn("ann@example.com", "secret1", false) }
        storeSessionCookie("Fri, 01 Jan 2100 00:00:00 GMT", "u2") // u2's sign-out answer lacks its message

        // The unreadable answer surfaces as SerializationErrorException, yet the next assertion
        // shows that the local session is still cleared.
        assertThrows(SerializationErrorException::class.java) { runBlocking { client.signOut() } }
        assertNull(runBlocking { client.getUserId() })
    }

    @Test
    fun expiredSessionEndsTheSessionWithoutSigningOutOnTheServer() {
        runBlocking { client.signIn("ann@example.com", "secret1", false) }
        storeSessionCookie("Thu, 01 Jan 1970 00:00:00 GMT")
        val before = requests("/users/u1/signout")

        assertThrows(SessionExpiredException::class.java) { runBlocking { client.signOut() } }
        assertNull(runBlocking { client.getUserId() })
        // The count is the same as before the call, so the expired session ended locally without
        // contacting the server.
        assertEquals(before, requests("/users/u1/signout"))
    }
}
