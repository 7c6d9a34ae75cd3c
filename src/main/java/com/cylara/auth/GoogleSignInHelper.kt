package com.cylara.auth

import android.app.Activity
import android.os.Bundle
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.GetCustomCredentialOption
import com.cylara.injection.AppModule

/**
 * [GoogleSignInContract] on the platform CredentialManager, asking for a Google ID token
 * credential and reading its account fields from the credential's data.
 */
object GoogleSignInHelper : GoogleSignInContract {
    private const val PREFIX = "com.google.android.libraries.identity.googleid"
    private const val TYPE_GOOGLE_ID_TOKEN = "$PREFIX.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

    private val credentialManager by lazy { CredentialManager.create(AppModule.context) }

    override fun buildRequest(): GetCredentialRequest =
        GetCredentialRequest(listOf(GetCustomCredentialOption(TYPE_GOOGLE_ID_TOKEN, Bundle(), Bundle(), false)))

    override suspend fun launchSignIn(activity: Activity, request: GetCredentialRequest): Result<GetCredentialResponse> =
        runCatching { credentialManager.getCredential(activity, request) }

    override fun parseCredentialResponse(
        response: GetCredentialResponse,
        onSuccess: (email: String, idToken: String, firstName: String, lastName: String) -> Unit,
        onError: (String) -> Unit,
    ) {
        val credential = response.credential
        if (credential !is CustomCredential || credential.type != TYPE_GOOGLE_ID_TOKEN) {
            onError("Unexpected credential type: ${credential.type}")
            return
        }
        val data = credential.data
        val idToken = data.getString("$PREFIX.BUNDLE_KEY_ID_TOKEN")
        if (idToken.isNullOrEmpty()) {
            onError("Missing ID token")
            return
        }
        onSuccess(
            data.getString("$PREFIX.BUNDLE_KEY_ID").orEmpty(),
            idToken,
            data.getString("$PREFIX.BUNDLE_KEY_GIVEN_NAME").orEmpty(),
            data.getString("$PREFIX.BUNDLE_KEY_FAMILY_NAME").orEmpty(),
        )
    }

    override suspend fun clearCredentials() {
        runCatching { credentialManager.clearCredentialState(ClearCredentialStateRequest()) }
    }
}
