package com.cylara.composables.subscriptions.repositories

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each collected cookie value to the repository as it arrives; emissions are not
 * filtered.
 */
class CookieValueCollector<T>(private val repository: BedrockRepositoryImpl) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Only the cookie value is passed; the session keeps its default.
        repository.updateCookieState(accessToken = value)
    }
}
