/*
 * Runs getManagedNewsletters(fetcher) on the injected dispatcher, Dispatchers.IO by default, and
 * wraps its outcome in a Result. Any exception other than cancellation becomes a failure.
 */
package com.cylara.usecases

import com.cylara.composables.subscriptions.newsletters.getManagedNewsletters
import com.cylara.model.api.ApiManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchNewslettersUseCase(
    private val fetcher: ApiManager,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * The Result's value type is inferred from whatever getManagedNewsletters returns.
     */
    internal suspend operator fun invoke() = withContext(dispatcher) {
        // Cancellation must propagate instead of being reported as a failure
        runCatching { getManagedNewsletters(fetcher) }
            .onFailure { if (it is CancellationException) throw it }
    }
}
