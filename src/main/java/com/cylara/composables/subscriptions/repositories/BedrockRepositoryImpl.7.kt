package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.newsletter.model.UpdateNewsletterForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdateEmailWithCodeForm
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import org.koin.core.component.KoinComponent

class BedrockRepositoryImpl(
    private val client: BedrockClientContract,
) : BedrockRepository, KoinComponent {

    /**
     * Holds the HTTP error of the latest call; each call clears it first, so it never refers to an
     * earlier request.
     */
    private var lastHttpErrorException: HttpErrorException? = null

    override suspend fun updateEmailWithCode(
        oldEmail: String,
        newEmail: String,
        passcode: String
    ): Boolean {
        // Any failure is passed to recordBedrockError and then rethrown by getOrThrow, so the
        // caller still sees the exception.
        return runCatching {
            // Forget the error of the previous call before a new one
            lastHttpErrorException = null
            client.updateEmailWithCode(
                UpdateEmailWithCodeForm(
                    email = newEmail,
                    currentEmail = oldEmail,
                    passcode = passcode
                )
            ).success
        }.onFailure { error ->
            recordBedrockError("updateEmailWithCode", error)
        }.getOrThrow()
    }

    /**
     * A null result comes from the response's subscriptions, not from a failure, which is
     * rethrown.
     */
    override suspend fun getNewsletters(): List<UserNewsletter>? {
        return runCatching {
            lastHttpErrorException = null
            client.getNewsletters().data.subscriptions
        }.onFailure { error ->
            recordBedrockError("getNewsletters", error)
        }.getOrThrow()
    }

    /**
     * Unlike the other calls, a failure here is not rethrown: it is recorded and reported as
     * false, so callers cannot tell a failed request from a rejected update.
     */
    override suspend fun updateNewsletters(newsletters: Map<String, Boolean>): Boolean {
        return runCatching {
            lastHttpErrorException = null
            client.updateNewsletter(UpdateNewsletterForm(newsletters))
        }.fold(
            onSuccess = { response -> response.success },
            onFailure = { error ->
                recordBedrockError("updateNewsletters", error)
                false
            }
        )
    }

    companion object

}
