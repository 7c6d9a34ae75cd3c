package com.dalvolia.bedrock.v4.config

import co.touchlab.kermit.Logger as CoKermitLogger
import io.ktor.client.plugins.logging.Logger as KtorLogger

/**
 * Implementation of the Ktor Logger that writes to Kermit.
 * Bridges the Ktor logging system with the configured Kermit logger.
 */
internal class KtorKermitLogger(
    private val logger: CoKermitLogger
) : KtorLogger {

    override fun log(message: String) {
        // Ktor messages are logged at INFO level.
        logger.i { message }
    }

    companion object {
        /**
         * Creates a new instance of [KtorKermitLogger].
         *
         * @return A new instance of [KtorKermitLogger].
         */
        fun createKtorLogger(): KtorKermitLogger {
            // Its own tag separates Ktor output from lines under the default tag that initKermit
            // sets.
            return KtorKermitLogger(CoKermitLogger.withTag("BedrockKtorLogger"))
        }
    }
}
