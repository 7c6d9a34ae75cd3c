package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInRequestData
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class BedrockRepositoryImpl(
    internal val client: BedrockClientContract,
    private val scope: CoroutineScope,
) : BedrockRepository, KoinComponent {

    companion object {
        private const val TAG = "SUBSCRIPTIONS"
    }

    /** Most recent Bedrock [HttpErrorException] observed by this repository, if any. */
    var lastHttpErrorException: HttpErrorException? = null
        private set

    override suspend fun socialSignIn(
        email: String,
        firstName: String,
        lastName: String,
        platform: String,
        idToken: String,
    ): SocialSignInResponse = runCatching {
        // Cleared before each call so a caller only ever sees the error from this attempt; it
        // stays null after a success.
        lastHttpErrorException = null
        val response = client.socialSignInForClient(
            SocialSignInRequestData(
                firstName = firstName,
                lastName = lastName,
                platform = platform,
                idToken = idToken,
                email = email,
            ),
        )
        if (response.success) {
            // Entitlements are refreshed only after a successful sign-in and before the response
            // is returned, so callers see updated access.
            client.refreshEntitlements()
            // Launched on the injected scope so the sign-in result returns without waiting for zip
            // reconciliation; a failure there is not caught by this runCatching.
            scope.launch { reconcileZipCode() }
        }
        response
    }.onFailure { recordBedrockError("socialSignIn", it) }.getOrThrow()

    override suspend fun createAccount(email: String, password: String): OTPRegisterResponse =
        runCatching {
            lastHttpErrorException = null
            client.registerOTPEnabled(
                OTPRegisterForm(email, password, "default-Android"),
            )
        }.onFailure { recordBedrockError("createAccount", it) }.getOrThrow()

    override suspend fun requestPasscode(email: String): Boolean = runCatching {
        lastHttpErrorException = null
        val response = client.requestOneTimeCode(email)
        NBCLog.i(TAG, "requestPasscode[$email] -> $response")
        // Returns the success flag only; the full response is just logged.
        response.success
    }.onFailure { recordBedrockError("requestPasscode", it) }.getOrThrow()

    override suspend fun verifyPasscode(email: String, passcode: String): OTPVerifyResponse =
        runCatching {
            lastHttpErrorException = null
            val response = client.verifyOneTimeCode(email, passcode)
            if (response.success) {
                // Zip reconciliation runs in the background only when the passcode is accepted.
                scope.launch { reconcileZipCode() }
            }
            response
        }.onFailure { recordBedrockError("verifyPasscode", it) }.getOrThrow()

}
