/*
 * Models a closed set of extension kinds; each subclass fixes a type string that the base class
 * holds privately.
 */
package com.sky.core.player.addon.common.metadata

sealed class Extension(private val type: String) {

    data class FreewheelExtension(
        val creativeParameterList: MutableList<CreativeParameter> = mutableListOf(),
        var marketUnifiedAdIdParameter: MarketUnifiedAdIdParameter? = null
        ) : Extension("FreeWheel")

    data class AdVerificationExtension(val verificationList: MutableList<Any> = mutableListOf())
        : Extension("AdVerifications")

    /**
     * Holds no data, and its type string is empty.
     */
    class UnSupportedExtension : Extension("")

    companion object
}
