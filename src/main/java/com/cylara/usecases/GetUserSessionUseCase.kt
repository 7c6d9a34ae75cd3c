package com.cylara.usecases

import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.application.FlowUseCase
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The base receives a null dispatcher, so any thread switching depends on FlowUseCase handling
 * null.
 */
class GetUserSessionUseCase(private val repository: BedrockRepository) : FlowUseCase<Unit, UserSession>(null) {
    override fun execute(parameters: Unit): Flow<Result<UserSession>> =
        repository.getUserSession().map { Result.success(it) }
}
