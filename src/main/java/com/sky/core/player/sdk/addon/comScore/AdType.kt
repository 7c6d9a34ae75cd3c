/*
 * Lists ad kinds. toAdvertisementMetadata passes each kind's integer to the comScore builder as
 * its media type; for example, BrandedAsContent sends 234.
 */
package com.sky.core.player.sdk.addon.comScore

public enum class AdType(public val nativeType: Int) {
    LinearOnDemandPreRoll(nativeType = 211),
    LinearOnDemandMidRoll(nativeType = 212),
    LinearOnDemandPostRoll(nativeType = 213),
    Live(nativeType = 221),
    BrandedOnDemandPreRoll(nativeType = 231),
    BrandedOnDemandMidRoll(nativeType = 232),
    BrandedOnDemandPostRoll(nativeType = 233),
    BrandedAsContent(nativeType = 234),
    BrandedDuringLive(nativeType = 235),
    Other(nativeType = 200)
}
