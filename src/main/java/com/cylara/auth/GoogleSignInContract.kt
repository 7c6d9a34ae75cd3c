package com.cylara.auth

import android.app.Activity
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse

/**
 * Google sign-in through the platform credential service: build the request, show the account
 * picker, read the signed-in account, and forget it again on sign-out.
 */
interface GoogleSignInContract {
    fun buildRequest(): GetCredentialRequest

    suspend fun launchSignIn(activity: Activity, request: GetCredentialRequest): Result<GetCredentialResponse>

    fun parseCredentialResponse(
        response: GetCredentialResponse,
        onSuccess: (email: String, idToken: String, firstName: String, lastName: String) -> Unit,
        onError: (String) -> Unit,
    )

    suspend fun clearCredentials()
}
