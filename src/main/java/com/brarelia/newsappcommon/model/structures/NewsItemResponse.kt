/*
 * Models a news item response whose entries derive their linking and display fields from tags when
 * they are constructed. Each Entry reads excluded URL tokens from the app config and section-label
 * tag schemata from resources, both obtained through D.I(), so both must be available before
 * deserialization.
 */
package com.brarelia.newsappcommon.model.structures

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.NewsItem
import java.util.Collections

class NewsItemResponse : Response<NewsItemResponse.Entry>() {
    var playListId: String? = null
        private set

    class Entry(
        @JsonProperty("id") id: String,
        @JsonProperty("tags") val tags: List<NewsItem.Tag>? = null,
        @JsonProperty("section") override val section: String? = null,
        @JsonProperty("subSection") override val subSection: String? = null,
        @JsonProperty("type") @field:JsonProperty("type") override val typeRaw: String = ""
    ) : NewsItem(id) {
        override var actualUrl: String? = null
        /** If the article is external and its URL is not excluded, this is the [actualUrl];
         * otherwise, it is null.  */
        override var linkOut: String? = null
        val mediaList: List<Entry> = Collections.emptyList()
        val content: String = ""

        /**
         * Delegates with id "unset", which leaves tags null, so the else branch sets the derived
         * fields.
         */
        constructor() : this("unset")

        override val storyline: String?
        override val sectionLabel: String?

        init {

            if (tags != null) {
                val module = D.I()
                val excludeFromExternalTargets = module.appConfig.config.excludeAsExternalLinkList

                // The label of the first tag whose id is External becomes the URL.
                val rawActualUrl = tags.find { it.id == "External" }?.label
                actualUrl = rawActualUrl

                // If link contains any excluded tokens...
                var isExcludedFromExternal = false
                if (rawActualUrl != null) {
                    // This is a substring match: for the URL a.com/x and the token a.com, linkOut
                    // becomes null while actualUrl keeps a.com/x.
                    for (excludeToken in excludeFromExternalTargets) {
                        if (rawActualUrl.contains(excludeToken)) {
                            isExcludedFromExternal = true
                            break
                        }
                    }
                }
                linkOut = if (isExcludedFromExternal) null else rawActualUrl

                // The id of the first tag with schema Storyline, or null if there is none.
                storyline = tags.find { it.schema == "Storyline" }?.id

                // First non-blank label of a tag with one of the configured schemata
                var schemaLabel: String? = null
                // The order of the schemata sets priority, and only the first tag for each schema
                // is checked; a blank label moves on to the next schema.
                val schemata = module.resources.getStringArray(R.array.sectionlabel_tag_schemata)
                if (schemata != null) {
                    for (schema in schemata) {
                        val tag = tags.find { it.schema == schema }
                        schemaLabel = tag?.label
                        if (!schemaLabel.isNullOrBlank()) {
                            break
                        }
                    }
                }

                if (schemaLabel.isNullOrBlank()) {
                    // Without a usable schema label, a non-blank subSection wins over section,
                    // which may itself be null.
                    schemaLabel = if (subSection.isNullOrBlank()) {
                        section
                    } else {
                        subSection
                    }
                }
                sectionLabel = schemaLabel
            } else {
                linkOut = null
                storyline = null
                // Here a blank but non-null subSection is kept, since ?: falls back only on null.
                sectionLabel = subSection ?: section
            }
        }
    }
}
