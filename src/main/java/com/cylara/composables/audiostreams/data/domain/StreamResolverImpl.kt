/*
 * Builds the listen data shown to the user and resolves playable stream URLs from TuneIn.
 * fetchData loads the listen data and the TuneIn categories, then keeps only streams whose guide
 * ID appears among the category children. Each kept stream is reset to not playing, loses a
 * program that has no tease and no title, and is flagged castable unless the app config lists it.
 * Sections left without streams are dropped.
 */
package com.cylara.composables.audiostreams.data.domain

import com.cylara.composables.audiostreams.ui.models.ListenResponse
import com.cylara.composables.audiostreams.ui.models.LiveSection
import com.cylara.composables.audiostreams.ui.models.Program
import com.cylara.composables.audiostreams.ui.models.Stream
import com.cylara.composables.audiostreams.ui.models.StreamState
import com.cylara.model.api.modelStore
import com.cylara.utils.UserIdUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * StreamResolver implementation which filters out unsupported streams
 */
class StreamResolverImpl : StreamResolver, KoinComponent {

    private val api: TuneInApi by inject()
    private val userIdUtils: UserIdUtils by inject()

    override suspend fun fetchUrls(guideId: String): Collection<String?> {
        // Media items whose play URL is null are skipped by mapNotNull.
        return fetchMedia(api, guideId, userIdUtils.userId).items.mapNotNull { it.action.play.url }
    }

    private fun mapIds(child: Child): String? {
        return child.guideId
    }

    override suspend fun fetchData(): ListenResponse {
        val listenData = fetchListenData()

        val categories = fetchCategories(api).items

        // Children without a guide ID are skipped, so the set holds no null and streams with a
        // null guide ID never match.
        val guides = categories.flatMap { it.children.mapNotNull(::mapIds) }.toSet()

        // With no configured list, every kept stream gets canCast = true.
        val noncastableStations = modelStore.appConfig.noncastableTuneInStreams ?: emptyList()

        // Null sections and sections with null streams are dropped here, and null stream entries
        // are removed below.
        val filteredListenResponses = listenData.liveSections.mapNotNull { section ->
            section?.streams?.filter { guides.contains(it?.guideId) }
                ?.mapNotNull {
                    it?.copy(
                        currentState = StreamState.NOT_PLAYING,
                        program = filterInvalidPrograms(it.program),
                        canCast = !noncastableStations.contains(it.guideId)
                    )
                }
                ?.let { section.copy(streams = it) }
        }.filter { it?.streams?.isNotEmpty() ?: false }

        return listenData.copy(liveSections = filteredListenResponses)
    }

    // Returns null when both the tease and the title are null or empty
    private fun filterInvalidPrograms(program: Program?): Program? {
        // For example, tease "" and title "News" keeps the program, while tease null and title ""
        // gives null.
        if (program == null) return null
        if (!program.tease.isNullOrEmpty()) return program
        if (!program.title.isNullOrEmpty()) return program
        return null
    }
}
