/*
 * Adds live programme identity and timing to AssetMetadata, and makes channelName read from the
 * inherited name.
 */
package com.sky.core.player.addon.common.metadata

import java.util.Date

open class LiveMetadata(
    var programmeId: String? = null,
    var programmeUuid: String? = null,
    open var programmeStarted: Date? = null,
    open var currentContentSegmentEpochStartTimeInSeconds: Long? = null,
    var programmeName: String? = null,
): AssetMetadata() {

    override var channelName: String?
        get() = name
        set(value) {
            super.channelName = value
            // A null value becomes an empty string, so reading channelName afterwards gives an
            // empty string rather than null.
            name = value ?: ""
        }
}
