/*
 * Declares the contract for sign-in, profile, session and subscription calls backed by the Bedrock
 * client. Most members have default bodies, so an implementation overrides only what it supports.
 * Flows default to empty, state flows to fixed false or unknown values, and boolean calls to
 * false. The companion's factory first initializes the SDK on the application, then builds a
 * client from the chosen environment and wraps it with the environment preference in
 * BedrockRepositoryImpl. Two extensions at the end read subscription from a session's app-access
 * set and test whether an AccountStatus counts as registered.
 */
package com.cylara.composables.subscriptions.repositories

import com.cylara.injection.AppModule
import com.dalvolia.bedrock.v4.config.initializeBedrock
import com.android.billingclient.api.Purchase
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse
import com.dalvolia.bedrock.v4.client.subscriptions.model.SubscriptionData
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.RefreshTokenState
import com.dalvolia.bedrock.v4.session.UserSession
import com.dalvolia.bedrock.v4.config.BedrockClientManager
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BedrockEnv
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.utils.NBCStringUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow

interface BedrockRepository {
    /**
     * The default flow completes at once without emitting, so a collector receives no profile, not
     * even null.
     */
    fun getUserSessionProfileAsFlow(forceProfileUpdate: Boolean): Flow<UserSessionProfile?> = emptyFlow()
    fun getAccessToken(): Flow<String?> = emptyFlow()
    /**
     * The default getter creates a new shared flow on each read, and nothing emits into it, so
     * collectors of the default never receive a value.
     */
    val zipReconciled: SharedFlow<Unit>
        get() = MutableSharedFlow()

    fun isSubscribed(): Boolean = false

    fun getCookieState(): CookieState? = null

    /**
     * The default creates a new flow on each call, fixed at false.
     */
    fun isSubscribedState(): StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    /**
     * By default each read returns a new flow that stays at Unknown.
     */
    val subscribedState: StateFlow<SubscriptionStatus>
        get() = MutableStateFlow(SubscriptionStatus.Unknown).asStateFlow()

    /**
     * By default each read returns a new flow that stays at UNKNOWN, so isRegisteredOrSubscriber
     * is false for it.
     */
    val accountStatus: StateFlow<AccountStatus>
        get() = MutableStateFlow(AccountStatus.UNKNOWN).asStateFlow()

    /**
     * User related
     */
    suspend fun signIn(email: String, password: String): SignInResponse

    suspend fun socialSignIn(
        email: String,
        firstName: String,
        lastName: String,
        platform: String,
        idToken: String
    ): SocialSignInResponse

    suspend fun signOut(): MessageResponse?

    suspend fun getUser(): BedrockUser?
    suspend fun forgotPassword(email: String): Boolean
    suspend fun createAccount(email: String, password: String): OTPRegisterResponse
    suspend fun deleteProfileWithOneTimeCode(
        email: String,
        passcode: String
    ): Boolean = false

    /**
     * By default this does nothing with the properties and returns false.
     */
    suspend fun updateProfile(properties: Map<String, Any>): Boolean = false
    suspend fun requestPasscode(email: String): Boolean
    suspend fun verifyPasscode(email: String, passcode: String): OTPVerifyResponse
    suspend fun updatePassword(
        email: String,
        oldPassword: String,
        newPassword: String
    ): Boolean = false

    suspend fun updateEmail(
        oldEmail: String,
        newEmail: String,
        password: String
    ): Boolean = false

    suspend fun updateEmailWithCode(
        oldEmail: String,
        newEmail: String,
        passcode: String
    ): Boolean = false

    suspend fun ensureValidAccessToken(accessToken: String?): String?
    suspend fun getPreferences(): Map<String, Any?> = emptyMap()
    suspend fun updatePreferences(preferences: Map<String, String>): Boolean = false

    /**
     * Subscriptions related
     */
    suspend fun getUserSubscriptions(): List<SubscriptionData>
    suspend fun refreshEntitlements(): Boolean = false

    /**
     * With no override this always yields null.
     */
    suspend fun currentEdgeEntitlements(): String? {
        return null
    }

    /**
     * With no override the zip code is ignored.
     */
    fun updateZipCode(zipCode: String) {}

    fun getUserSession(): StateFlow<UserSession?>
    suspend fun getRefreshTokenState(): RefreshTokenState? = null


    suspend fun getNewsletters(): List<String>? = emptyList()

    suspend fun updateNewsletters(newsletters: Map<String, Boolean>): Boolean = false

    fun getLastHttpErrorException(): HttpErrorException?

    suspend fun awaitSubmitReceipt(purchase: Purchase): Result<Boolean> = Result.success(false)

    companion object {
        val SOCIAL_PLATFORMS: List<String> = listOf("google", "apple")


        fun providesBedrockRepository(
            environment: BedrockEnv,
            bedrockEnvPreference: BedrockEnvPreference
        ): BedrockRepository {
            NBCLog.i("SUBSCRIPTIONS", "providesBedrockRepository -> $environment")

            // The environment's query values are turned into an array for
            // NBCStringUtils.buildFallback, and its result becomes the client secret below.
            val cSecret = environment.query.toTypedArray()
            // the client's session storage (the SDK's start-up initializer, which no manifest registers here)
            AppModule.application.initializeBedrock()
            // This step must come after initializeBedrock above. Logging is turned off here, and
            // every other setting except encryptSession is copied from the environment.
            val bedrockClient: BedrockClientContract = BedrockClientManager.configureAndGetClient {
                enableLogging = false
                clientSecret = NBCStringUtils.buildFallback(cSecret)
                brand = environment.brand
                baseUrl = environment.baseUrl
                scope = environment.scope
                clientId = environment.clientId
                encryptSession = true
            }

            // Each call to this factory repeats the initialize and configure steps before
            // returning a new repository.
            return BedrockRepositoryImpl(
                bedrockEnvPreference,
                bedrockClient
            )
        }
    }
}

/**
 * True only when the app-access set has the "SUBS_BRARELIA" key and its value contains
 * "subs_brarelia". If the key is absent, the safe call yields null, and null == true gives false.
 */
fun UserSession.isSubscribed(): Boolean =
    appAccessFeature
        .appAccessSet["SUBS_BRARELIA"]
        ?.contains("subs_brarelia") == true

/**
 * UNKNOWN and UNREGISTERED both give false; REGISTERED and SUBSCRIBER give true.
 */
fun AccountStatus.isRegisteredOrSubscriber(): Boolean =
    this == AccountStatus.REGISTERED || this == AccountStatus.SUBSCRIBER
