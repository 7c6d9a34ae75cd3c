/*
 * Holds the settings for a MediaTailor bootstrap and compares, hashes and prints them by value
 * over all five fields.
 */
package com.sky.core.player.sdk.addon.mediaTailor.bootstrap

class MediaTailorBootstrapParams {
    var useVAMProxy: Boolean = false
    /**
     * All lateinit fields must be set before equals, hashCode or toString runs, since reading an
     * unset one throws UninitializedPropertyAccessException.
     */
    lateinit var vamParams: String
    lateinit var adsParams: Map<*, *>
    lateinit var playerParams: Map<*, *>
    lateinit var adSuppressionStrategy: Map<*, *>

    /**
     * Uses the same five fields as hashCode, so equal objects hash alike; the maps compare by
     * their contents.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaTailorBootstrapParams) return false

        if (useVAMProxy != other.useVAMProxy) return false
        if (vamParams != other.vamParams) return false
        if (adsParams != other.adsParams) return false
        if (playerParams != other.playerParams) return false
        if (adSuppressionStrategy != other.adSuppressionStrategy) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts at 1 or 0 for the flag and then folds each field in by multiplying by 31; for
        // example, true with all field hashes 0 gives 923521.
        var result = if (useVAMProxy) 1 else 0
        result = 31 * result + vamParams.hashCode()
        result = 31 * result + adsParams.hashCode()
        result = 31 * result + playerParams.hashCode()
        result = 31 * result + adSuppressionStrategy.hashCode()
        return result
    }

    override fun toString(): String {
        return "MediaTailorBootstrapParams(" +
            "useVAMProxy=$useVAMProxy, " +
            "vamParams=$vamParams, " +
            "adsParams=$adsParams, " +
            "playerParams=$playerParams, " +
            "adSuppressionStrategy=$adSuppressionStrategy" +
            ")"
    }
}
