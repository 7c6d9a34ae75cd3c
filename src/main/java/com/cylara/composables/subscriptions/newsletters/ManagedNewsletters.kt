/*
 * Loads newsletter assets through the API manager and maps each asset with a non-empty id and
 * title to a screen-level Newsletter.
 */
package com.cylara.composables.subscriptions.newsletters

import com.cylara.model.api.ApiManager
import com.cylara.model.structures.Newsletter.ViewOption

/**
 * Indices come after filtering, so ids have no gaps: if the second of three assets has an empty
 * title, the third gets id 1. isExclusive is true only when viewOption equals the SUBSCRIBER
 * value.
 */
internal suspend fun getManagedNewsletters(apiManager: ApiManager) = apiManager.loadNewsletterAssets().data.filter { it.newsletterId.isNotEmpty() && it.title.isNotEmpty() }.mapIndexed { i, newsletter ->
    Newsletter(i, newsletter.newsletterId, newsletter.title, newsletter.description, newsletter.image, newsletter.viewOption == ViewOption.SUBSCRIBER.value, newsletter.sampleUrl)
}
