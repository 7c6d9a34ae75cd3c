/*
 * Maps a news feed response whose entries are news items, with each Entry's constructor bound to
 * JSON fields through Jackson annotations. The constructor derives the entry's outbound link,
 * storyline and display label from its tag list. The "External" tag supplies actualUrl, and also
 * linkOut unless it contains a configured exclude substring. The section label comes from the
 * first tag schema, in the order of a string array resource, that has a non-blank label, and
 * otherwise falls back to subSection and then section.
 */
package com.brarelia.newsappcommon.neomodel.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.neomodel.model.NewsItem

class NewsItemResponse : Response<NewsItemResponse.Entry>() {
    var playListId: String? = null
        private set

    class Entry : NewsItem {
        override val id: String
        val tags: List<NewsItem.Tag>?
        val mediaList = listOf<Entry>()
        val content = ""
        override var actualUrl: String? = null
        override var linkOut: String? = null
        override val storyline: String?
        override val sectionLabel: String?
        @JsonProperty("type")
        override val typeRaw: String
        override val section: String?
        override val subSection: String?

        constructor() : this("unset")

        constructor(@JsonProperty("id") id: String,
                    @JsonProperty("tags") tags: List<NewsItem.Tag>? = null,
                    @JsonProperty("section") section_: String? = null,
                    @JsonProperty("subSection") subSection_: String? = null,
                    @JsonProperty("type") type: String = "") : super(id) {
            this.id = id
            this.tags = tags
            typeRaw = type
            section = section_
            subSection = subSection_

            if (tags != null) {
                val module = D.I()
                val appconf = module.appConfig
                val excludes = appconf.config.excludeAsExternalLinkList
                // Takes the label of the first tag whose id is exactly "External"; with no such
                // tag, both actualUrl and linkOut are null.
                val external = tags.firstOrNull { it.id == "External" }?.label
                actualUrl = external
                // Example: external "x/abc" with exclude "abc" gives a null linkOut, while
                // actualUrl still holds "x/abc".
                linkOut = if (external == null || excludes.any { external.contains(it) }) {
                    // linkOut can't be within the exclude list
                    null
                } else {
                    external
                }
                // Uses the tag's id, not its label, from the first tag with schema "Storyline".
                storyline = tags.firstOrNull { it.schema == "Storyline" }?.id
                // Example: schemata [A, B], where A's label is blank and B's is "Politics", gives
                // "Politics"; if no schema has a non-blank label, a non-blank subSection is used,
                // else section, which may be null.
                sectionLabel = module.resources.getStringArray(R.array.sectionlabel_tag_schemata)
                        ?.run {
                            firstNotNullOfOrNull { targetSchema ->
                                tags.firstOrNull { it.schema == targetSchema }?.label?.takeUnless { it.isBlank() } // lookup predefined sectionLabel tags in priority order
                            }
                        }
                        ?.takeUnless { it.isNullOrBlank() }
                        ?: subSection?.takeUnless { it.isBlank() }
                                ?: section // fall back to subsection, then section

            } else {
                // Without tags, sectionLabel keeps subSection even when it is blank, and actualUrl
                // stays at its null default.
                linkOut = null
                storyline = null
                sectionLabel = subSection ?: section
            }
        }
    }
}
