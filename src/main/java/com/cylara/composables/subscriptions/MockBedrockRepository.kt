/*
 * Stands in for the account repository with fixed answers and no network. The account is always
 * registered, reads return canned data and passcode and reset requests report success. Account
 * creation, sign-in, social sign-in and passcode verification throw. No state is kept, so nothing
 * it returns changes between calls.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.SubscriptionData
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MockBedrockRepository: BedrockRepository {
    /**
     * The backing flow is not kept anywhere, so this status stays REGISTERED for the object's
     * whole lifetime.
     */
    override val accountStatus: StateFlow<AccountStatus> =
        MutableStateFlow(AccountStatus.REGISTERED).asStateFlow()
    override fun getLastHttpErrorException(): HttpErrorException? = null

    /**
     * Account creation and sign-in always fail, so callers never get a session from this object.
     */
    override suspend fun createAccount(email: String, password: String): OTPRegisterResponse {
        throw UnsupportedOperationException("preview")
    }

    /**
     * Returns the given token unchanged, null included, with no refresh or check.
     */
    override suspend fun ensureValidAccessToken(accessToken: String?): String? {
        return accessToken
    }

    override suspend fun getPreferences(): Map<String, Any?> {
        // Fixed preferences with a single entry, the same on every call.
        return mapOf("shows" to "show_meet_the_press")
    }

    override suspend fun getUserSubscriptions(): List<SubscriptionData> {
        return emptyList()
    }

    override suspend fun getUser(): BedrockUser {
        return BedrockUser("12345", false, "email")
    }

    /**
     * Reports success without sending anything, as forgotPassword does.
     */
    override suspend fun requestPasscode(email: String): Boolean {
        return true
    }

    override suspend fun forgotPassword(email: String): Boolean {
        return true
    }

    /**
     * Each call builds a new flow holding a default UserSession, so the value is never null and
     * callers do not share one flow.
     */
    override fun getUserSession(): StateFlow<UserSession?>
        = MutableStateFlow(UserSession())

    override suspend fun signIn(email: String, password: String): SignInResponse {
        throw UnsupportedOperationException("preview")
    }

    override suspend fun socialSignIn(email: String, firstName: String, lastName: String, platform: String, idToken: String): SocialSignInResponse {
        throw UnsupportedOperationException("preview")
    }

    override suspend fun verifyPasscode(email: String, passcode: String): OTPVerifyResponse {
        throw UnsupportedOperationException("preview")
    }

    /**
     * Sign-out does nothing and returns no message.
     */
    override suspend fun signOut(): MessageResponse? {
        return null
    }

}
