/*
 * Loads the current user's favorites over HTTP. invoke switches to the injected dispatcher and
 * reads the user id and the first access token from the repository, then passes both to
 * getFavorites, which sends an authenticated GET and deserializes the response. A missing user, a
 * missing token or any exception other than cancellation comes back as Result.failure.
 */
package com.cylara.usecases

import com.cylara.composables.audiostreams.data.domain.getFavoritesApiBaseUrl
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.model.structures.FavoritesResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull

class FetchFavoritesUseCase(
    private val client: HttpClient,
    private val repository: BedrockRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend operator fun invoke(): Result<FavoritesResponse> = withContext(dispatcher) {
        val userId = repository.getUser()?.userId
            ?: return@withContext Result.failure(IllegalStateException("No user"))

        // Only the first emission of the token flow is used. A flow that completes without
        // emitting, or that emits null, gives the "No token" failure.
        val token = repository.getAccessToken().firstOrNull()
            ?: return@withContext Result.failure(IllegalStateException("No token"))

        // Cancellation must propagate instead of being reported as a failure
        runCatching { getFavorites(userId, token) }
            .onFailure { if (it is CancellationException) throw it }
    }

    private suspend fun getFavorites(userId: String, token: String): FavoritesResponse {
        val response = client.get("${getFavoritesApiBaseUrl()}/favorites/$userId") {
            header("x-auth-token", token)
        }
        // HTTP or deserialization exceptions thrown here surface to invoke's runCatching as a
        // failed Result.
        return response.body<FavoritesResponse>()
    }
}
