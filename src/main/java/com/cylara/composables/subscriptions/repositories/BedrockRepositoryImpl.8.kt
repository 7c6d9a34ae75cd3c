package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.profile.model.DeleteProfileWithOneTimeCodeForm
import com.dalvolia.bedrock.v4.client.profile.model.UpdatePreferencesData
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.model.MessageResponse
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.UserConfigs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import kotlin.time.Duration.Companion.milliseconds

/**
 * Results are reported as Booleans; failures are logged and recorded rather than thrown.
 */
class BedrockRepositoryImpl internal constructor(
    private val client: BedrockClientContract,
    private val scope: CoroutineScope
) : BedrockRepository, KoinComponent {

    private var lastHttpErrorException: HttpErrorException? = null
    private val mutex = Mutex()
    private val zipReconcileMutex = Mutex()

    companion object

    override suspend fun updatePreferences(preferences: Map<String, String>): Boolean {

        val result = runCatching {
            // Cleared at the start of each request so an error from an earlier call does not carry
            // over into this one.
            lastHttpErrorException = null
            val formData = UpdatePreferencesData("preferences", preferences)
            // Retry up to 3 times with a growing delay, unless the server marks the error as not retryable
            var attempt = 0
            var response: Result<MessageResponse>
            do {
                var shouldRetry = false
                response = runCatching { client.updatePreferences(formData) }
                if (response.isFailure) {
                    val error = response.exceptionOrNull()
                    // Errors that are not HttpErrorException are always retried; an
                    // HttpErrorException is retried only when its retry flag is set. With attempt
                    // capped below 3 there are at most four calls in total, with waits of 200, 400
                    // and 600 ms between them.
                    if (attempt < 3 && (error !is HttpErrorException || error.retry)) {
                        delay(((attempt + 1L) * 200L).milliseconds)
                        shouldRetry = true
                        attempt++
                    }
                }
            } while (shouldRetry)
            // Rethrows the last failure into the outer runCatching so it is recorded and false is
            // returned.
            response.getOrThrow()
        }
        return result.fold(
            onSuccess = { it.success },
            onFailure = {
                recordBedrockError("updatePreferences", it)
                false
            }
        )
    }

    override fun updateZipCode(zipCode: String) {
        // The local zip code is updated at once, before the remote save, which runs later and may
        // fail without affecting it.
        UserConfigs.updateUserZipCode(zipCode)
        scope.launch {
            // Serializes overlapping zip code updates so their remote saves never run at the same
            // time.
            zipReconcileMutex.withLock {
                val profile = client.getUser()
            // Without a profile there is nothing to save to, so only the local value changes.
            if (profile != null) {
                    saveZipCodeToBedrock(zipCode)
                }
            }
        }
    }

    // Save location to Bedrock (with retry)
     private suspend fun saveZipCodeToBedrock(zipCode: String) {
        updatePreferences(preferences = mapOf("zipcode" to zipCode))
    }

  override suspend fun deleteProfileWithOneTimeCode(email: String, passcode: String): Boolean {
      val result = runCatching {
          lastHttpErrorException = null
          val formData = DeleteProfileWithOneTimeCodeForm(
              email = email,
              passcode = passcode,
          )
          client.deleteProfileWithOneTimeCode(formData = formData)
      }
      return result.fold(
          onSuccess = { it.success },
          onFailure = { error ->
              recordBedrockError("deleteProfileWithOneTimeCode", error)
              NBCLog.e("SUBSCRIPTIONS","deleteProfileWithOneTimeCode -> ${error}")
              false
          }
      )
  }
}
