/*
 * Asks the repository to request a passcode for an email and emits one Result: the returned
 * Boolean on success, or the thrown exception, with the repository call running on the given
 * dispatcher.
 */
package com.cylara.usecases

import com.cylara.composables.subscriptions.repositories.BedrockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class RequestPasscodeUseCase(private val repository: BedrockRepository, private val dispatcher: CoroutineDispatcher) {
    operator fun invoke(email: String): Flow<kotlin.Result<Boolean>> {
        return flow {
            try {
                emit(Result.success(repository.requestPasscode(email)))
            } catch (e: CancellationException) {
                // Rethrown so a cancelled collection stops instead of being reported as a failure
                // Result.
                throw e
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }.flowOn(dispatcher)
    }
}
