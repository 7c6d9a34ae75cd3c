package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.session.UserSession
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each collected session to the repository, so the repository sees every emission in
 * collection order.
 */
class UserSessionCollector<T>(private val repository: BedrockRepositoryImpl) :
    FlowCollector<UserSession> {
    override suspend fun emit(value: UserSession) {
        // Only the session is passed; the cookie value keeps its default.
        repository.updateCookieState(value)
    }
}
