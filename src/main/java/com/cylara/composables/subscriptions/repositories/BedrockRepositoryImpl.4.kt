package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.authentication.model.Permission
import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.core.failure.NoInternetException
import com.dalvolia.bedrock.v4.core.failure.SessionExpiredException
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * Launches background work on the injected scope, so that work follows the scope's lifetime, not
 * the caller's.
 */
class BedrockRepositoryImpl(
    private val client: BedrockClientContract,
    private val scope: CoroutineScope,
) : BedrockRepository,
    KoinComponent {
    private val _userSession: MutableStateFlow<UserSession?> = MutableStateFlow<UserSession?>(null)

    // Last HTTP error seen for a Bedrock request; reset at the start of each request.
    private var lastHttpErrorException: HttpErrorException? = null

    companion object

    override suspend fun ensureValidAccessToken(accessToken: String?): String? {
        // Null or empty tokens are passed back unchanged; there is nothing to check or refresh.
        if (accessToken.isNullOrEmpty()) return accessToken

        return try {
            if (client.isAccessTokenExpired(accessToken)) {
                NBCLog.i("SUBSCRIPTIONS", "ensureValidAccessToken: token expired, requesting refresh")
                refreshAccessToken()
            } else {
                accessToken
            }
        } catch (failure: Throwable) {
            // Coroutine cancellation must keep propagating, so it is rethrown before the catch-all
            // turns every other failure into a null token.
            if (failure is CancellationException) throw failure
            NBCLog.w("SUBSCRIPTIONS", "ensureValidAccessToken: failed to validate token", failure)
            null
        }
    }

    private suspend fun refreshAccessToken(): String? =
        try {
            val refreshResponse = client.refreshToken(Permission.DEFAULT_SCOPE)
            NBCLog.i("SUBSCRIPTIONS", "refreshAccessToken: refresh requested")
            NBCLog.w("ACCESS_TOKEN", "refreshAccessToken: response received")
            refreshResponse.tokenData.accessToken
        } catch (failure: Throwable) {
            when {
                // An expired session posts its own event instead of TokenExceptionEvent; the when
                // stops at the first match.
                failure is SessionExpiredException ->
                    AppModule.eventBus.post(MainActivity.SessionExpiredEvent)

                // Cancellation is rethrown here, so it skips the log and the null return below.
                failure is CancellationException -> throw failure

                // Both the exception and its cause are checked, since network failures may arrive
                // wrapped in another exception.
                failure.cause is UnknownHostException ||
                    failure is UnknownHostException ||
                    failure.cause is NoInternetException ||
                    failure is NoInternetException ->
                    Unit // Network failures are recoverable — do not post TokenExceptionEvent

                else -> AppModule.eventBus.post(MainActivity.TokenExceptionEvent)
            }
            NBCLog.w("ACCESS_TOKEN", "refreshAccessToken: refresh request failed", failure)
            // Callers get null for any refresh failure other than cancellation, whatever event was
            // posted.
            null
        }

    override fun getUserSession(): StateFlow<UserSession?> = _userSession.asStateFlow()

    override suspend fun getUser(): UserSession? = client.getUser()

    suspend fun searchForUserProfile(email: String): Boolean =
        try {
            // Cleared before the request so an error from an earlier call is never reported for
            // this one.
            lastHttpErrorException = null
            client.searchProfileByEmail(email).success
        } catch (failure: Throwable) {
            handleFailure(failure, ErrorCode.AUTH_1040)
        }

    override suspend fun signIn(
        email: String,
        password: String,
    ): SignInResponse =
        try {
            lastHttpErrorException = null
            val loginResponse = client.signIn(email, password, false)
            if (loginResponse.success) {
                // Entitlements are refreshed only after a successful sign-in; a failed response is
                // returned without it.
                client.refreshEntitlements()
                // Reconcile the saved ZIP code in the background after sign-in.
                scope.launch { reconcileZipCode() }
            }
            loginResponse
        } catch (failure: Throwable) {
            recordBedrockError("signIn", failure)
            // The error is recorded and then rethrown, so callers still see the original failure.
            throw failure
        }

}
