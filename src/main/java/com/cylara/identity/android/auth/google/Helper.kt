/*
 * Drives a Google sign-in button that tries One Tap first, then falls back to a cached account or
 * the older sign-in intent, and finally hands an ID token and an account id to a caller callback.
 * The Task-based Google Identity calls are wrapped as suspend functions, so the click handler can
 * await them inside the activity's lifecycleScope. Two activity-result launchers are registered:
 * one reads the One Tap result and falls back on ApiException, and the other reads the legacy
 * sign-in result. The legacy launcher is created first because both the One Tap launcher and the
 * fallback path launch it.
 */
package com.cylara.identity.android.auth.google

import android.app.PendingIntent
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.cylara.identity.config.GoogleAuthenticationConfig
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Asks the Identity client for the older sign-in intent for the given server client id and
 * suspends until the Task completes. Success returns the PendingIntent, failure rethrows the
 * Task's exception, and a cancelled Task cancels the caller.
 */
internal suspend fun beginSignInGoogleLegacy(
    fragmentActivity: FragmentActivity,
    clientId: String
): PendingIntent = suspendCancellableCoroutine { continuation ->
    val googleIdTokenRequestOptions = GetSignInIntentRequest.builder()
        .setServerClientId(clientId)
        .build()
    Identity.getSignInClient(fragmentActivity).getSignInIntent(googleIdTokenRequestOptions)
        .addOnSuccessListener { pendingIntent ->
            continuation.resume(pendingIntent) { }
        }
        .addOnFailureListener { e ->
            Log.e("NativeLoginHelpers", "beginSignInGoogleLegacy", e)
            continuation.resumeWithException(e)
        }
        .addOnCanceledListener {
            Log.d("NativeLoginHelpers", "beginSignInGoogleLegacy: cancelled")
            // Resumes the waiting caller with a CancellationException, which callers such as
            // getLastSignedInAccount rethrow rather than log.
            continuation.cancel()
        }

}

/**
 * Starts One Tap and suspends until it answers, returning the BeginSignInResult whose
 * PendingIntent the caller launches. The listeners are bound to fragmentActivity, so the Tasks API
 * removes them when that activity stops.
 */
internal suspend fun beginSignInGoogleOneTap(
    fragmentActivity: FragmentActivity,
    oneTapClient: SignInClient,
    signInRequest: BeginSignInRequest,
    onCancel: () -> Unit,
) = suspendCancellableCoroutine { continuation ->
    oneTapClient.beginSignIn(signInRequest)
        .addOnSuccessListener(fragmentActivity) { result ->
            continuation.resume(result) { }
        }
        .addOnFailureListener(fragmentActivity) { e ->
            continuation.resumeWithException(e)
        }.addOnCanceledListener {
            Log.d("SignUp UI", "beginSignInGoogleOneTap: cancelled")
             // onCancel runs before the continuation is cancelled, so any fallback it launches on
             // lifecycleScope runs in its own coroutine and is not stopped when this one is
             // cancelled.
             onCancel.invoke()
            continuation.cancel()
        }
}

/**
 * Builds a One Tap request for a Google ID token issued for authConfig.clientId.
 * setFilterByAuthorizedAccounts(false) lets the picker offer every Google account on the device,
 * not only accounts already authorised for this app.
 */
internal fun createGoogleBeginSignInRequest(authConfig: GoogleAuthenticationConfig): BeginSignInRequest {
    return BeginSignInRequest.builder()
        .setGoogleIdTokenRequestOptions(
            BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                .setSupported(true)
                .setServerClientId(authConfig.clientId)
                .setFilterByAuthorizedAccounts(false)
                .build()
        )
        .build()
}

/**
 * Registers the launcher that receives the One Tap result. A credential with both an ID token and
 * an id goes to onCredentials. If reading the result throws ApiException, the code tries the last
 * signed-in account and then the legacy flow through googleLegacyResultLauncher. Like any
 * registerForActivityResult call, this must run while the fragment is still initialising.
 */
internal fun getGoogleActivityResultLauncher(
    fragment: Fragment,
    fragmentActivity: FragmentActivity,
    oneTapClient: SignInClient,
    clientId:String,
    googleLegacyResultLauncher: ActivityResultLauncher<IntentSenderRequest>,
    onCredentials: (String, String) -> Unit
): ActivityResultLauncher<IntentSenderRequest> {
    return fragment.registerForActivityResult(StartIntentSenderForResult()) {
        try {
            oneTapClient.getSignInCredentialFromIntent(it.data).run {
                val accessToken = this.googleIdToken
                val email = this.id

                // A credential that lacks either value is dropped quietly, and no fallback runs.
                if (accessToken != null && email != null) {
                    Log.d("Credential", "Google ID token received")

                    onCredentials(accessToken, email)
                }
            }
        } catch (exception: ApiException) {
            Log.e(fragment.javaClass.toString(), exception.toString(), exception)
            // Fall back to the last signed-in account, otherwise start the legacy sign-in flow
            val account = GoogleSignIn.getLastSignedInAccount(fragmentActivity)
            val accessToken = account?.idToken
            val email = account?.email
            if (accessToken != null && email != null) {
                // launchWhenStarted holds the callback until the activity is at least started.
                fragmentActivity.lifecycleScope.launchWhenStarted {
                    onCredentials(accessToken, email)
                }
            } else {
                fragmentActivity.lifecycleScope.launchWhenStarted {
                    try {
                        val pendingIntent = beginSignInGoogleLegacy(fragmentActivity, clientId)
                        val request = IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                        googleLegacyResultLauncher.launch(request)
                    } catch (e: Exception) {
                        // Coroutine cancellation, including a cancelled legacy Task, is rethrown
                        // so the coroutine ends normally instead of being logged as an error.
                        if (e is CancellationException) throw e
                        Log.e(fragment.javaClass.toString(), e.toString(), e)
                    }
                }
            }
        }
    }
}

/**
 * Registers the launcher for the legacy sign-in result and reads the credential with a fresh
 * Identity client. Any exception is logged and swallowed, and a result without both an ID token
 * and an id produces no callback.
 */
internal fun getLegacyGoogleActivitySignInResultLauncher(fragment: Fragment, fragmentActivity: FragmentActivity,onCredentials: (String, String) -> Unit): ActivityResultLauncher<IntentSenderRequest> =
    fragment.registerForActivityResult(StartIntentSenderForResult()) { activityResult ->
        try {
            Identity.getSignInClient(fragmentActivity)
                .getSignInCredentialFromIntent(activityResult.data)?.let { signInCredential ->
                    val accessToken = signInCredential.googleIdToken
                    val email = signInCredential.id
                    if (accessToken != null && email != null) {
                        onCredentials(accessToken, email)
                        Log.d(
                            "NativeLoginHelpers",
                            "getLegacyGoogleActivitySignInResultLauncher: credential received"
                        )
                    }
                }
        } catch (e: Exception) {
            Log.e(fragment.javaClass.toString(), e.toString(), e)
        }
    }

/**
 * Wires the button: it builds both launchers, then on each click runs clickCallback and starts One
 * Tap. A successful begin launches the One Tap picker, while an ApiException from the begin step,
 * or a cancelled Task, leads to getLastSignedInAccount. Because onCredentials is suspend, every
 * path calls it from a lifecycleScope coroutine.
 */
internal fun setupGoogleContinueButton(
    fragment: Fragment,
    fragmentActivity: FragmentActivity,
    oneTapClient: SignInClient,
    authConfig: GoogleAuthenticationConfig,
    signInRequest: BeginSignInRequest,
    buttonContinueGoogle: View,
    clickCallback: () -> Unit,
    onCredentials: suspend (String, String) -> Unit
) {

    // Registered before oneTapLauncher, because that launcher's fallback launches it.
    val legacyGoogleActivitySignInResultLauncher =
        getLegacyGoogleActivitySignInResultLauncher(fragment, fragmentActivity) { accessToken, email ->
            fragmentActivity.lifecycleScope.launchWhenStarted {
                onCredentials(accessToken, email)
            }
        }

    // The plain (String, String) callbacks of both launchers are bridged to the suspend
    // onCredentials by launching it on the activity's lifecycleScope.
    val oneTapLauncher =
        getGoogleActivityResultLauncher(
            fragment,
            fragmentActivity,
            oneTapClient,
            authConfig.clientId,
            legacyGoogleActivitySignInResultLauncher
        ) { accessToken, email ->
            fragmentActivity.lifecycleScope.launchWhenStarted {
                onCredentials(accessToken, email)
            }
        }

    buttonContinueGoogle.setOnClickListener {
        clickCallback.invoke()
        fragmentActivity.lifecycleScope.launchWhenStarted {
            try {
                // On cancel, fall back to the last signed-in account or the legacy flow
                val signInResult =
                    beginSignInGoogleOneTap(fragmentActivity, oneTapClient, signInRequest) {
                        getLastSignedInAccount(
                            fragmentActivity,
                            authConfig.clientId,
                            legacyGoogleActivitySignInResultLauncher,
                            onCredentials
                        )
                    }
                // Reached only when One Tap succeeded. A cancelled begin throws
                // CancellationException out of the call above, so this coroutine ends while the
                // onCancel fallback carries on separately.
                val request = IntentSenderRequest.Builder(signInResult.pendingIntent.intentSender).build()
                oneTapLauncher.launch(request)
            } catch (exception: ApiException) {
                getLastSignedInAccount(
                    fragmentActivity,
                    authConfig.clientId,
                    legacyGoogleActivitySignInResultLauncher,
                    onCredentials
                )
            }
        }
    }
}

/**
 * Falls back without One Tap. If the GoogleSignIn cache holds an account with both an ID token and
 * an email, those go straight to onCredentials. Otherwise it fetches the legacy sign-in intent and
 * launches it on launcher, whose result callback delivers the credentials. Errors while fetching
 * the intent are logged and not passed on.
 */
private fun getLastSignedInAccount(
    fragmentActivity: FragmentActivity, clientId: String,
    launcher: ActivityResultLauncher<IntentSenderRequest>,
    onCredentials: suspend (accessToken: String, email: String) -> Unit
) {
    val account = GoogleSignIn.getLastSignedInAccount(fragmentActivity)
    val accessToken = account?.idToken
    val email = account?.email
    if (accessToken != null && email != null) {
        fragmentActivity.lifecycleScope.launchWhenStarted {
            onCredentials(accessToken, email)
        }
    } else {
        fragmentActivity.lifecycleScope.launchWhenStarted {
            try {
                val pendingIntent = beginSignInGoogleLegacy(fragmentActivity, clientId)
                val request = IntentSenderRequest.Builder(pendingIntent.intentSender).build()
                launcher.launch(request)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("NativeLoginHelpers", "getLastSignedInAccount", e)
            }
        }
    }
}
