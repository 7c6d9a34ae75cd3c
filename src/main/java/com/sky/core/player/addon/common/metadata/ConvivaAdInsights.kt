package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.internal.util.NativeLogger
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Every field defaults to "NA", so keys absent from the payload decode as "NA" rather than
 * failing.
 */
@Serializable
data class ConvivaAdInsights(
    var id: String = DEFAULT_VALUE,
    val position: String = DEFAULT_VALUE,
    val mediaFileApiFramework: String = DEFAULT_VALUE,
    val sequence: String = DEFAULT_VALUE,
    val creativeId: String = DEFAULT_VALUE,
    val creativeName: String = DEFAULT_VALUE,
    val breakId: String = DEFAULT_VALUE,
    val advertiser: String = DEFAULT_VALUE,
    val advertiserCategory: String = DEFAULT_VALUE,
    val advertiserId: String = DEFAULT_VALUE,
    val campaignName: String = DEFAULT_VALUE,
    val sitesection: String = DEFAULT_VALUE,
    val vcid2: String = DEFAULT_VALUE,
    val prof: String = DEFAULT_VALUE,
    val csid: String = DEFAULT_VALUE,
    val adNetworkID: String = DEFAULT_VALUE,
    val duration: String = DEFAULT_VALUE,
    @SerialName("caid") val adServerContentId: String = DEFAULT_VALUE,
    @SerialName("am_abvrtd") val abTestVariantId: String = DEFAULT_VALUE,
    @SerialName("am_abtestid") val abTestId: String = DEFAULT_VALUE,
    @SerialName("dealid") val dealId: String = DEFAULT_VALUE,
    @SerialName("dealtype") val dealType: String = DEFAULT_VALUE,
    @SerialName("renditionID") val renditionId: String = DEFAULT_VALUE,
) {
    companion object {

        private const val DEFAULT_VALUE = "NA"

        private val json = Json {
            // Extra keys in the payload are skipped instead of failing the decode, so only
            // malformed or wrongly typed JSON reaches the fallback.
            ignoreUnknownKeys = true
        }

        /**
         * Parse the extension data in the [adInsightsJsonString] and map it to [ConvivaAdInsights].
         *
         * If the [adInsightsJsonString] is not of type of [ConvivaAdInsights], this function
         * returns a [ConvivaAdInsights] with the [ConvivaAdInsights.id] as the part of [adId] before
         * the first '.', if that part is not empty and is found in the [adInsightsJsonString].
         * Other fields are filled with their respective default values.
         */
        fun parseConvivaAdInsights(
            adInsightsJsonString: String,
            adId: String,
        ): ConvivaAdInsights {
            // Takes the text before the first '.', or the whole adId if it has none; "123.4.5"
            // gives "123". An empty adId or a leading '.' gives "".
            val id = adId.split(".")[0]
            return try {
                json.decodeFromString(adInsightsJsonString)
            } catch (exception: SerializationException) {
                NativeLogger("VastAdData").debug(
                    "Parsing of Conviva AdInsighs JsonString failed",
                    exception
                )

                // Fallback for input that does not decode: every field stays "NA" except id, which
                // is set only when the prefix is found in the raw text.
                ConvivaAdInsights().also {
                    val adInsightsSearchId = id.takeIf {
                            // The empty check matters because every string contains "", so without
                            // it an empty prefix would always be accepted.
                            id.isNotEmpty() && adInsightsJsonString.contains(id)
                        }
                    if (adInsightsSearchId != null) {
                        it.id = adInsightsSearchId
                    }
                }
            }
        }
    }
}
