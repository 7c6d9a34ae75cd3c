/*
 * Holds the full content body of a news item, with optional tags and media entries, keyed by id so
 * Jackson can map it and the store can save it.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.model.structures.NewsItemResponse

class NewsItemContent(@JsonProperty("id") override val id: String,
                      @JsonProperty("content") val content: String,
                      @JsonProperty("tags") val tags: List<NewsItem.Tag>?,
                      @JsonProperty("mediaList") val mediaList: List<NewsItemResponse.Entry>?) : SqlModelStore.StorableModel
