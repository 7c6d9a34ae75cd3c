/*
 * Turns a semicolon-separated key=value string into a serializable record of seven ad fields. The
 * companion parser first builds a map from the string, then reads each field from that map. A
 * field that is absent or blank becomes "NA". If parsing throws, the parser logs the error and
 * returns a record with every field "NA".
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.internal.util.NativeLogger
import kotlinx.serialization.Serializable

@Serializable
data class HuluCCR (
    var campaignName: String = DEFAULT_VALUE,
    var campaignId: String = DEFAULT_VALUE,
    var placementName: String = DEFAULT_VALUE,
    var placementId: String = DEFAULT_VALUE,
    var creativeName: String = DEFAULT_VALUE,
    var creativeId: String = DEFAULT_VALUE,
    var networkId: String = DEFAULT_VALUE,
){
    companion object{
        private const val DEFAULT_VALUE = "NA"

        // Parses "key=value" pairs separated by ';'; missing or blank values fall back to DEFAULT_VALUE
        fun parseHuluCCR(adInsightsJsonString: String, adId: String): HuluCCR {
            return try {
                // Each entry is split on every '=', so "a=b=c" keeps only "b". Entries without '='
                // are dropped, and a repeated key keeps its last value. Keys are not trimmed, so "
                // campaignName" would not match.
                val adInsightsMap = adInsightsJsonString
                    .splitToSequence(";")
                    .map { line -> line.split("=") }
                    .filter { it.size > 1 }
                    .associate { it[0] to it[1] }

                HuluCCR(
                    campaignName = (adInsightsMap["campaignName"] ?: "").ifBlank { DEFAULT_VALUE },
                    campaignId = (adInsightsMap["campaignId"] ?: "").ifBlank { DEFAULT_VALUE },
                    placementName = (adInsightsMap["placementName"] ?: "").ifBlank { DEFAULT_VALUE },
                    placementId = (adInsightsMap["placementId"] ?: "").ifBlank { DEFAULT_VALUE },
                    creativeName = (adInsightsMap["creativeName"] ?: "").ifBlank { DEFAULT_VALUE },
                    creativeId = (adInsightsMap["creativeId"] ?: "").ifBlank { DEFAULT_VALUE },
                    networkId = (adInsightsMap["networkId"] ?: "").ifBlank { DEFAULT_VALUE }
                )
            } catch (e: Throwable) {
                NativeLogger("VastAdData").debug("Parsing of HuluCCR String failed", e)
                HuluCCR()
            }
        }
    }
}
