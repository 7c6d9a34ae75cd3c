/*
 * Resolves TuneIn stream data for the listen tab. fetchUrls gathers the playable URLs for one
 * guide id. fetchData loads the listen response and keeps only streams whose guide id appears
 * among the current TuneIn category children. It also resets each stream to not playing, clears
 * programs that lack both a tease and a title, and marks streams listed in the app config as not
 * castable. Sections left with no streams are removed.
 */
package com.cylara.composables.listentab.data.domain

import com.cylara.composables.listentab.ui.models.ListenResponse
import com.cylara.composables.listentab.ui.models.LiveSection
import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.injection.AppModule

class StreamResolverImpl : StreamResolver {

    override suspend fun fetchUrls(guideId: String): List<String> {
        val media = fetchMedia(guideId)
        return mutableListOf<String>().apply {
            // Items without a play URL are skipped, so the result may be empty; the order follows
            // the media items.
            media.items.forEach { it.action.play.url?.let { add(it) } }
        }
    }

    private fun mapIds(child: Child): String? = child.guideId

    override suspend fun fetchData(): ListenResponse {
        val listenResponse = fetchListenData()
        // Guide ids of every child of every TuneIn category
        val activeGuids = fetchCategories().items
            .flatMap { item -> item.children.mapNotNull { child -> mapIds(child) } }
            .toSet()
        // A missing config list yields no exclusions, so every kept stream is castable.
        val noncastableStreams = AppModule.modelStore.appConfig.noncastableTuneInStreams.orEmpty()
        // Null sections and null streams are dropped. A section whose streams all fail the guide
        // id filter ends up empty and is removed by the final filter.
        val hydratedSections = listenResponse.liveSections.mapNotNull { section ->
            section?.streams
                ?.filter { stream -> activeGuids.contains(stream?.guideId) }
                ?.map {
                    it?.copy(
                        state = StreamState.NOT_PLAYING,
                        program = filterInvalidPrograms(it.program),
                        isCastable = it.guideId !in noncastableStreams
                    )
                }?.filterNotNull()
                ?.let { streams -> section.copy(streams = streams) }
        }.filter { it.streams.isNotEmpty() }
        return listenResponse.copy(liveSections = hydratedSections)
    }
    private fun filterInvalidPrograms(program: Program?): Program? {
        if (program == null) return null
        // A program survives when either its tease or its title is non-empty; for example, an
        // empty tease with a null title gives null.
        return when {
            !program.tease.isNullOrEmpty() -> program
            !program.title.isNullOrEmpty() -> program
            else -> null
        }
    }

    companion object
}
