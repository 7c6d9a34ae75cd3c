package com.cylara.usecases

import com.cylara.composables.subscriptions.repositories.BedrockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Use case for updating a user's password.
 *
 * This class encapsulates the logic for changing a user's password. It interacts with
 * a [BedrockRepository] to perform the password update and returns the result as a
 * [Flow] of [Result].
 *
 */
class UpdatePasswordUseCase(
    private val repository: BedrockRepository,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Emits one Result: success with the repository's Boolean, or failure with any thrown
     * Exception.
     */
    operator fun invoke(
        email: String,
        oldPassword: String,
        newPassword: String,
    ): Flow<Result<Boolean>> = flow {
        try {
            val result = repository.updatePassword(email, oldPassword, newPassword)
            emit(Result.success(result))
        } catch (e: CancellationException) {
            // Keeps cancellation cooperative instead of reporting it as a failed update.
            throw e
        } catch (e: Exception) {
            emit(Result.failure(e))
        }
    }.flowOn(dispatcher)
}
