package com.brarelia.newsappcommon.neomodel.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import com.brarelia.newsappcommon.neomodel.structures.NewsItemResponse

/** NewsItem content, stored in NeoModel */
class NewsItemContent(
    @JsonProperty("id")
    override val id: String,

    @JsonProperty("content")
    val content: String,

    @JsonProperty("tags")
    val tags: List<NewsItem.Tag>?,

    @JsonProperty("mediaList")
    val mediaList: List<NewsItemResponse.Entry>?,
) : SqlModelStore.StorableModel
