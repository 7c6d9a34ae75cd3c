package com.cylara.composables.listentab.data.domain

import com.cylara.composables.listentab.ui.models.ListenResponse

/**
 * Loads the listen page's stream sections, and the playable URLs of one stream.
 */
interface StreamResolver {
    suspend fun fetchData(): ListenResponse

    suspend fun fetchUrls(guideId: String): List<String>
}
