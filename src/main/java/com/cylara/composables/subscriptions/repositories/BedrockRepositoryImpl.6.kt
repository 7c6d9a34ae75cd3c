package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailForm
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BedrockRepositoryImpl : BedrockRepository, KoinComponent {
    private var lastHttpErrorException: HttpErrorException? = null
    val client : BedrockClientContract = get()

    override suspend fun forgotPassword(email: String): Boolean = try {
        lastHttpErrorException = null
        val result = client.forgotPassword(email)
        result.success
    } catch (throwable: Throwable) {
        recordBedrockError("forgotPassword", throwable)
        // Unlike the update calls, this failure is recorded and mapped through handleFailure with
        // AUTH_1040 rather than rethrown.
        handleFailure(throwable, ErrorCode.AUTH_1040)
    }

    override suspend fun getUserSubscriptions(): List<Subscription> {
        // Skip API call if there's no user session
        if (getUser() == null) {
            NBCLog.w(SUBSCRIPTION_LOG_TAG, "getUserSubscriptions: No user session found")
            return emptyList()
        }
        // Cleared on every call so a stale error from an earlier request is not left behind.
        lastHttpErrorException = null

        var attempt = 0
        // The loop ends only through the returns in the callbacks. Failures that are not
        // HttpErrorException are always retried until the attempts run out.
        while (true) {
            val result = runCatching {
                client.getUserSubscriptions()
            }

            // The return inside this inline lambda leaves getUserSubscriptions itself, so a
            // response with success false yields an empty list and is never retried.
            result.onSuccess { response ->
                return if (response.success) response.data else emptyList()
            }.onFailure { throwable ->

                // Retry up to three times with a growing delay unless the server marks the error as not retryable
                if (attempt < 3 && (throwable !is HttpErrorException || throwable.retry)) {
                    // Linear backoff: waits of 200, 400 and 600 ms before the second, third and
                    // fourth call, so at most four calls and 1.2 s of waiting in total.
                    delay(200L * (attempt + 1))
                    attempt++

                    return@onFailure
                } else {
                    return emptyList()
                }
            }
        }
    }
    override suspend fun updateProfile(properties: Map<String, Any>): Boolean = try {
        lastHttpErrorException = null
        val response = client.updateProfile(properties)
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updateProfile", throwable)
        // The error is recorded first, then rethrown unchanged so the caller sees the original
        // exception.
        throw throwable
    }

    override suspend fun updatePassword(
        email: String,
        oldPassword: String,
        newPassword: String
    ): Boolean = try {
        lastHttpErrorException = null
        val response = client.updatePassword(email, oldPassword, newPassword)
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updatePassword", throwable)
        throw throwable
    }

    override suspend fun updateEmail(
        oldEmail: String,
        newEmail: String,
        password: String
    ): Boolean = try {
        lastHttpErrorException = null
        val updateEmailForm = UpdateEmailForm(
            newEmail = newEmail,
            email = oldEmail,
            password = password
        )
        val response = client.updateEmail(updateEmailForm)
        response.success
    } catch (throwable : Throwable){
        recordBedrockError("updateEmail", throwable)
        throw throwable
    }

    companion object {
        private const val SUBSCRIPTION_LOG_TAG = "SUBSCRIPTIONS"
    }
}
