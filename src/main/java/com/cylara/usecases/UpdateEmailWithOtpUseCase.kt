package com.cylara.usecases

import com.cylara.composables.subscriptions.repositories.BedrockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Use case responsible for updating the user's email address using a One-Time Password (OTP) for verification.
 *
 * This use case handles the process of changing a user's email address by requiring OTP verification.
 * The actual update logic is delegated to the [BedrockRepository].
 *
 * @property repository The [BedrockRepository] instance used for performing the email update operation.
 * @property dispatcher The [CoroutineDispatcher] used to run the operation.
 *
 */
class UpdateEmailWithOtpUseCase(
    private val repository: BedrockRepository,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Invokes the use case to update the user's email address with OTP verification.
     *
     * This function emits a [Flow] containing a [Result] of [Boolean], indicating whether the
     * email update was successful. The actual operation is performed on the provided [dispatcher].
     *
     * @param oldEmail The current email address of the user.
     * @param newEmail The new email address to be set.
     * @param passcode The One-Time Password (OTP) for verifying the update request.
     * @return A [Flow] emitting a [Result] of [Boolean] from the repository, or a failed [Result] if the update throws.
     */
    operator fun invoke(oldEmail: String, newEmail: String, passcode: String): Flow<Result<Boolean>> = flow {
        // Work runs on the given dispatcher via flowOn while emission reaches the collector in its
        // own context.
        try {
            // The Boolean from the repository is passed through unchanged, so a false result still
            // arrives as success.
            val result = repository.updateEmailWithCode(oldEmail, newEmail, passcode)
            emit(Result.success(result))
        } catch (e: CancellationException) {
            // Rethrown first because CancellationException is an Exception and would else become a
            // failed Result.
            throw e
        } catch (e: Exception) {
            // Errors are emitted as a value rather than thrown, so the flow completes normally
            // after one item.
            emit(Result.failure(e))
        }
    }.flowOn(dispatcher)
}
