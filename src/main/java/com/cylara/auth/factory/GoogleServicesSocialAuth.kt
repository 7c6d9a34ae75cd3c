package com.cylara.auth.factory

import android.app.Activity

import com.cylara.auth.GoogleSignInContract
import com.cylara.instrumentation.NBCLog

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of [SocialAuth] for Google Sign-In using Google Play Services.
 *
 * This class uses [GoogleSignInContract] to handle the interaction with the
 * Credential Manager API, manages coroutine lifecycle, and bubbles up the result
 * to the caller through a callback.
 *
 * @param dispatcher The coroutine dispatcher to use for launching coroutines (default: [Dispatchers.IO]).
 * @param googleSignIn The [GoogleSignInContract] implementation responsible for building and launching requests.
 */
class GoogleServicesSocialAuth(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val googleSignIn: GoogleSignInContract,
) : SocialAuth {

    /**
     * This scope has no Job tied to any lifecycle and is never cancelled, so a sign-in launched
     * here keeps running after the calling activity finishes.
     */
    private val scope = CoroutineScope(dispatcher)

    /**
     * Initiates the Google Sign-In flow and invokes the [callback] with
     * the result as a [GoogleAuthResult].
     *
     * This function:
     * - Builds a credential request
     * - Launches the Credential Manager UI
     * - Parses the credential response
     * - Wraps the outcome into a safe, strongly-typed result
     *
     * @param activity The current activity used to launch the sign-in UI.
     * @param callback A function that will be called with either:
     * - [GoogleAuthResult.Success] containing the user credentials
     * - [GoogleAuthResult.Error] if something went wrong
     */
    override fun launchSignIn(activity: Activity, callback: (GoogleAuthResult) -> Unit) {
        NBCLog.v("MANAGE_PROFILE", "-> handleGoogleSignIn <-")

        // The request is built on the calling thread before the coroutine starts; only the launch
        // and parsing run on the dispatcher.
        val request = googleSignIn.buildRequest()
        // The callback is invoked on the dispatcher's thread, not the main thread, so callers
        // updating UI must switch threads themselves.
        scope.launch {
            val result = googleSignIn.launchSignIn(activity, request)
            // Success and failure are handled in two separate checks; a Result holds exactly one
            // of them, so the callback fires once per attempt.
            result.onSuccess { credentialResponse ->
                googleSignIn.parseCredentialResponse(
                    response = credentialResponse,
                    onSuccess = { email, id, name, accessToken ->
                        NBCLog.d("MANAGE_PROFILE", "parseCredentialResponse::onSuccess: $email -> $id")
                        callback(
                            GoogleAuthResult.Success(
                                GoogleUser(id, email, name, accessToken)
                            )
                        )
                    },
                    onError = { error ->
                        NBCLog.e("MANAGE_PROFILE", "parseCredentialResponse::onError: $error")
                        callback(GoogleAuthResult.Error(error))
                    }
                )
            }

            // Handle failure
            result.exceptionOrNull()?.let { e ->
                NBCLog.e("MANAGE_PROFILE", "handleGoogleSignIn::onFailure: ${e.message}", e)
                // A null localized message falls back to a fixed text so Error always carries a
                // non-null message; cancellation also arrives here as an Error.
                callback(GoogleAuthResult.Error(e.localizedMessage ?: "Unknown error occurred", e))
            }
        }
    }

    /**
     * Clears saved credentials via [GoogleSignInContract.clearCredentials].
     */
    override suspend fun socialSignOut() {
        // Suspends on the caller's context rather than this class's scope.
        googleSignIn.clearCredentials()
    }
}
