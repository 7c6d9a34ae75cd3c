/*
 * Builds an ad request URL from a base URL and three parameter groups: global parameters,
 * key-values and slot parameters. The primary constructor stores only the encoder and timeout. One
 * secondary constructor copies the base URL and groups from a VideoAdsConfigurationResponse. The
 * other derives them from a FreewheelConfiguration and playout data. getRequestUrl reads whatever
 * either constructor filled in.
 */
package com.sky.core.player.sdk.addon.freewheel.data

import com.sky.core.player.addon.common.internal.util.URLEncoder
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.playout.flatten
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfiguration

class FreewheelRequestParams {

    private var baseUrl: String = ""
    private val globalParameters: MutableMap<String, String?> = mutableMapOf()
    private val keyValues: MutableMap<String, String?> = mutableMapOf()
    private val slotParameters: MutableMap<String, VideoAdsConfigurationResponse.SlotParametersValue> =
        mutableMapOf()
    private val urlEncoder: URLEncoder
    private val timeout: Long

    constructor(urlEncoder: URLEncoder, timeout: Long) {
        this.urlEncoder = urlEncoder
        this.timeout = timeout
    }

    constructor(vacResponse: VideoAdsConfigurationResponse, timeout: Long, urlEncoder: URLEncoder) :
        this(urlEncoder, timeout) {
        baseUrl = vacResponse.baseUrlIpv4
        globalParameters.putAll(vacResponse.globalParameters)
        keyValues.putAll(vacResponse.keyValues)
        // Slot parameters may be null in the response; when they are, this group stays empty but
        // still encodes as the third segment.
        vacResponse.slotParameters?.let {
            slotParameters.putAll(it)
        }
    }

    constructor(
        configData: FreewheelConfiguration,
        timeout: Long,
        playoutResponseData: CommonPlayoutResponseData,
        urlEncoder: URLEncoder
    ) : this(urlEncoder, timeout) {
        val vcid = playoutResponseData.thirdPartyData?.freewheel?.userId

        // A null or empty flags setting falls back to a fixed default. Otherwise each
        // comma-separated entry gets a leading plus: "a,b," splits into a, b and a trailing empty
        // entry, dropLastWhile removes the trailing empty, and the fold gives "+a+b".
        val flags = if (configData.flags.isNullOrEmpty()) {
            "+sltp+slcb+vicb+qtcb"
        } else {
            val split = configData.flags
                .split(",")
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            split.fold("") { acc, value -> "$acc+$value" }
        }
        // The mediator path defaults when null, and the trailing question mark starts the query
        // that the encoded global parameters follow.
        baseUrl =
            "${configData.server}${configData.mediator ?: "ad/g/1"}?"
        globalParameters["resp"] = "vmap1"
        globalParameters["prof"] = configData.profile
        globalParameters["caid"] = playoutResponseData.thirdPartyData?.freewheel?.contentId ?: ""
        globalParameters["nw"] = configData.networkId
        globalParameters["vcid"] = (vcid ?: "")
        globalParameters["flag"] = flags
        globalParameters["csid"] = configData.deviceType
        globalParameters["metr"] = "7"

        keyValues["_fw_vcid2"] = "${configData.networkId}:$vcid"
    }

    fun getRequestUrl(): String {
        // Segments are joined in a fixed order: global parameters, key-values, then slot
        // parameters flattened into a plain map. Semicolons separate them, and each segment is
        // encoded with the same preEncodedParameters list.
        return baseUrl +
                urlEncoder.mapToEncodeString(globalParameters, preEncodedParameters) + ";" +
                urlEncoder.mapToEncodeString(keyValues, preEncodedParameters) + ";" +
                urlEncoder.mapToEncodeString(flatten(slotParameters, false), preEncodedParameters)

    }

    companion object {
        private val preEncodedParameters = arrayOf("amznslots")
    }
}
