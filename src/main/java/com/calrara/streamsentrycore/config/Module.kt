/*
 * Holds one module's configuration as a Serializable value. Every parameter has an empty or zero
 * default, so callers may pass any subset of them by name.
 */
package com.calrara.streamsentrycore.config

import java.io.Serializable

/**
 * Only requestorId, DPIMUrl, adobeEnvironment and softwareStatement can be read outside the class.
 */
class Module(
        val requestorId: String = "",
        val DPIMUrl: String = "",
        val adobeEnvironment: String = "",
        private val appId: String = "",
        private val server: String = "",
        private val publicKey: String = "",
        private val privateKey: String = "",
        private val appKey: String = "",
        private val secretKey: String = "",
        private val pollInterval: Int = 0,
        private val pollAttempts: Int = 0,
        private val activationUrl: String = "",
        private val deviceType: String = "",
        private val tokenValidator: String = "",
        val softwareStatement: String = "",
        private val resources:ArrayList<Any> = arrayListOf()) : Serializable
