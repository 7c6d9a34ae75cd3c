package com.cylara.composables.subscriptions

/**
 * Always yields no config, so callers have to handle a null AppConfig.
 */
object NoOpAppConfigProvider : AppConfigProvider {
    override suspend fun awaitConfig(): AppConfig? = null
}
