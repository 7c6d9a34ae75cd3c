/*
 * Lists content kinds. toContentMetadata passes each kind's integer to the comScore builder as its
 * media type; for example, Live sends 113.
 */
package com.sky.core.player.sdk.addon.comScore

public enum class ContentType(public val nativeType: Int) {
    LongFormOnDemand(nativeType = 112),
    ShortFormOnDemand(nativeType = 111),
    Live(nativeType = 113),
    UserGeneratedLongFormOnDemand(nativeType = 122),
    UserGeneratedShortFormOnDemand(nativeType = 121),
    UserGeneratedLive(nativeType = 123),
    Bumper(nativeType = 199),
    Other(nativeType = 100)
}
