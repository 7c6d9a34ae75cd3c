package com.cylara.usecases

import com.cylara.composables.subscriptions.repositories.BedrockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Use case to update the user's email address.
 * This use case handles the update of the email and returns a flow of [Result]
 * indicating the success or failure of the operation.
 */
class UpdateEmailUseCase(
    private val repository: BedrockRepository,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Invokes the update of the user's email address.
     *
     * @param oldEmail The current email address.
     * @param newEmail The new email address to be set.
     * @param password The password for verification.
     * @return A [Flow] of [Result] containing a boolean for success, or an error wrapped in a [Result].
     */
    operator fun invoke(oldEmail: String, newEmail: String, password: String): Flow<Result<Boolean>> = flow {
        // The repository call starts only when the flow is collected, once per collector.
        try {
            val result = repository.updateEmail(oldEmail, newEmail, password)
            emit(Result.success(result))
        } catch (e: CancellationException) {
            // Cancellation must propagate; the Exception catch below would otherwise turn it into
            // a failure.
            throw e
        } catch (e: Exception) {
            // The flow emits exactly one value either way, so collectors need not handle
            // completion without a result.
            emit(Result.failure(e))
        }
    }.flowOn(dispatcher)
}
