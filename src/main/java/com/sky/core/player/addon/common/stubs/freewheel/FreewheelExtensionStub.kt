/*
 * Returns a newly built Freewheel extension on each call. The extension carries one creative
 * parameter, whose value is the private JSON text below, and a market unified ad id parameter set
 * on that same object. The JSON is stored as a raw string and is never parsed here.
 */
package com.sky.core.player.addon.common.stubs.freewheel

import com.sky.core.player.addon.common.metadata.CreativeParameter
import com.sky.core.player.addon.common.metadata.Extension
import com.sky.core.player.addon.common.metadata.MarketUnifiedAdIdParameter

/**
 * trimIndent removes the common leading whitespace and the blank first and last lines, so the
 * stored value begins at the opening brace.
 */
private val rawConvivaAdInsights =
    """
                       {
                         "id": "38604759",
                         "position": "midroll",
                         "mediaFileApiFramework": "mfapifw",
                         "sequence": "1",
                         "creativeId": "6294735",
                         "creativeName": "US049572H",
                         "breakId": "midroll_354.0.1003191909",
                         "advertiser": "Sample Advertiser",
                         "advertiserCategory": "Painkillers Prescription",
                         "advertiserId": "663501",
                         "campaignName": "Peacock Test - EL_CI",
                         "sitesection": "NBCU: Peacock: On Domain: Mobile: Android: App: On Demand",
                         "vcid2": "12345678-90ab-cdef-ghij-klmnopqrstuvwxyz_9a64df39e6d6b84232c69f7265888b76",
                         "prof": "169843:playmaker_30fps_cmaf_web",
                         "nonsense": "Asdasdasdasd",
                         "caid": "PCK_PCK_VOD_9000026249",
                         "am_abvrtd": "A",
                         "am_abtestid": "mtm02",
                         "dealid": "NBC-TES-00028",
                         "dealtype": "no_deal",
                         "renditionID": "51999959"
                       }
    """.trimIndent()

fun fwExtension() = Extension.FreewheelExtension().apply {
    // add appends to whatever list the new extension holds, so the JSON becomes one more entry
    // rather than replacing the list.
    creativeParameterList.add(
        CreativeParameter(
            name = "Conviva Ad Insights",
            value = rawConvivaAdInsights
        )
    )

    // This replaces whatever value the newly constructed extension held for this parameter.
    marketUnifiedAdIdParameter = MarketUnifiedAdIdParameter(
        value = "MarketUnifiedAdId"
    )
}
