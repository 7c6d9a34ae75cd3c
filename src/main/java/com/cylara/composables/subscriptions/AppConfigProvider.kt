package com.cylara.composables.subscriptions

import com.cylara.model.structures.Config

/**
 * Provides suspending access to the app configuration
 */
interface AppConfigProvider {
    /**
     * Returns null when no config could be obtained, so callers must handle the absent case.
     */
    suspend fun awaitConfig(): Config?
}
