/*
 * Holds ad configuration read from JSON: a production and a test ad unit id, plus ad units keyed
 * by name, each with its sizes and targeting values. Callers look a unit up by name, and an
 * unknown or null name yields an empty list or map rather than null.
 */
package com.brarelia.newsappcommon.neomodel.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.brarelia.newsappcommon.neomodel.deserializers.AdSizeDeserializer
import com.brarelia.newsappcommon.neomodel.deserializers.AdSizeSerializer

open class AdInfo {

    @field:JsonProperty("gpt_adid")
    private val adUnitId: String = ""

    @field:JsonProperty("gpt_adid_test")
    private val adUnitIdTest: String = ""

    fun getAdUnitId(useTestAds: Boolean): String {
        return if (useTestAds) adUnitIdTest else adUnitId
    }

    fun getAdUnitSizes(name: String?): List<AdSize> {
        return adunits[name]?.sizes ?: listOf()
    }

    fun getTargetingMap(name: String?): Map<String, Any> {
        return adunits[name]?.targeting ?: mapOf()
    }

    data class AdSize(val width: Int, val height: Int)

    class AdUnit {
        /**
         * Each size element is read and written as a [width, height] array.
         */
        @JsonDeserialize(contentUsing = AdSizeDeserializer::class)
        @JsonSerialize(contentUsing = AdSizeSerializer::class)
        var sizes: List<AdSize> = listOf()
        var targeting: Map<String, Any> = mapOf()
    }

    val adunits: Map<String, AdUnit> = emptyMap()
}
