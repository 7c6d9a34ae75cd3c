/*
 * Adds extensions on PlayoutResponse. One rebuilds the response with a different DVR window by
 * going through its common form. The other builds StreamVariantData from the session's stream URL
 * and asset type.
 */
package com.sky.core.player.sdk.util

import com.sky.core.player.addon.common.StreamVariantData
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.ovp.toBase
import com.sky.core.player.sdk.common.ovp.toCommon
import com.sky.core.player.sdk.data.SessionItem

fun PlayoutResponse.setDvrWindowTo(
    window: StreamVariantData.WindowDuration,
    sessionItem: SessionItem,
): PlayoutResponse {
    val commonPlayoutResponseData = toCommon(assetType)

    // The window is changed on the common copy, and toBase then turns that copy back into a
    // PlayoutResponse for the given session item.
    commonPlayoutResponseData.convertToStreamVariantWindowDuration(window)

    return commonPlayoutResponseData.toBase(sessionItem)
}

fun PlayoutResponse.toStreamVariantData(): StreamVariantData {
    return StreamVariantData.fromURL(
        url = session.streamUrl,
        assetType = assetType.toCommon(),
    )
}
