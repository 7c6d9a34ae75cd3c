// Stand-in for the player core's open-measurement verification entry (not served by Maven Central).
package com.sky.core.player.addon.common.ads

data class AdVerificationData(
    val vendor: String?,
    val javaScriptResource: String?,
    val verificationParameters: String?,
)
