package com.cylara.usecases

import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.application.FlowUseCase
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * Emits the repository's session while one exists; the null of a signed-out user is not emitted.
 */
class GetUserSessionUseCase(private val repository: BedrockRepository, coroutineDispatcher: CoroutineDispatcher) : FlowUseCase<Unit, UserSession>(coroutineDispatcher) {
    override fun execute(parameters: Unit): Flow<Result<UserSession>> =
        repository.getUserSession().filterNotNull().map { Result.success(it) }
}
