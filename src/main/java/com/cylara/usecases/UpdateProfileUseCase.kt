/*
 * Wraps a repository profile update in a cold flow that runs on the given dispatcher and emits one
 * Result: success with the repository's Boolean, or failure with the thrown exception.
 */
package com.cylara.usecases

import com.cylara.composables.subscriptions.repositories.BedrockRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class UpdateProfileUseCase(
    private val repository: BedrockRepository,
    private val dispatcher: CoroutineDispatcher
) {
    operator fun invoke(properties: Map<String, Any>): Flow<Result<Boolean>> =
        flow {
            try {
                val result = repository.updateProfile(properties)
                emit(Result.success(result))
            } catch (e: CancellationException) {
                // Rethrown so that cancellation still propagates, because the generic catch below
                // would otherwise turn it into a failure emission.
                throw e
            } catch (e: Exception) {
                emit(Result.failure(e))
            }
        }.flowOn(dispatcher)
}
