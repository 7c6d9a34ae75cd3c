/*
 * Holds ad configuration that Jackson maps from JSON: a live and a test ad unit id, plus named ad
 * units with their sizes and targeting.
 */
package com.brarelia.newsappcommon.model.storables

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.brarelia.newsappcommon.model.deserializers.AdSizeDeserializer
import com.brarelia.newsappcommon.model.deserializers.AdSizeSerializer

open class AdInfo {

    @JsonProperty("gpt_adid")
    private val adUnitId: String = ""
    @JsonProperty("gpt_adid_test")
    private val adUnitIdTest: String = ""

    val adunits: Map<String, AdUnit> = emptyMap()

    class AdUnit {
        // Each list element is read and written by the custom size deserializer and serializer.
        @JsonDeserialize(contentUsing = AdSizeDeserializer::class)
        @JsonSerialize(contentUsing = AdSizeSerializer::class)
        var sizes: List<AdSize> = emptyList()
        var targeting: Map<String, Any> = emptyMap()
    }

    data class AdSize(val width: Int, val height: Int)

    /**
     * There is no fallback between the two ids, so an empty test id is returned as is.
     */
    fun getAdUnitId(useTestAds: Boolean): String {
        return if (useTestAds) {
            adUnitIdTest
        } else {
            adUnitId
        }
    }

    /**
     * A null or unknown name finds no entry, so orEmpty yields an empty list.
     */
    fun getAdUnitSizes(name: String?): List<AdSize> {
        return adunits[name]?.sizes.orEmpty()
    }

    fun getTargetingMap(name : String?): Map<String, Any> {
        return adunits[name]?.targeting.orEmpty()
    }
}
