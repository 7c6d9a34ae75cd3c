package com.cylara.usecases

import com.cylara.model.api.JsonFetcher
import com.cylara.model.api.JsonFetcher.ResultWithPendingEtag
import com.cylara.model.structures.SearchResponse
import java.util.concurrent.CancellationException

/**
 * A use case that fetches search results from the search endpoint.
 */
class SearchResultUseCase(
    private val jsonFetcher: JsonFetcher,
) {
    /**
     * Invoke the use case
     * @param endpoint the endpoint url
     * @param criteria supplies the search selector, either by id or by query
     * @return a [Result] holding the search response, or the error that occurred
     */
    suspend operator fun invoke(
        endpoint: String,
        criteria: () -> SearchSelector,
    ): Result<SearchResponse> {
        // Any failure, including one thrown by the criteria supplier, becomes a failed Result
        // instead of propagating.
        return try {
            // The selector is read once per call; an id of "42" becomes the query "id:42".
            val query = when (val criteria = criteria()) {
                is SearchSelector.ByQuery -> criteria.query
                is SearchSelector.ById -> "id:${criteria.id}"
            }
            // The query is inserted into the URL without encoding, so it must already be URL-safe.
            val result: ResultWithPendingEtag<SearchResponse> =
                jsonFetcher.fetchJsonObjectSuspend(
                    "${endpoint}/search?q=${query}",
                    SearchResponse::class.java,
                    true,
                )
            // Only the parsed body is returned; the pending etag is dropped.
            Result.success(result.result)
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation is not swallowed by the Throwable catch below.
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }
    }
}
