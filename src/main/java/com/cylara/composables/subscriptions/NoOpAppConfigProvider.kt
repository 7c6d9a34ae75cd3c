/*
 * Supplies no config: awaitConfig returns null at once.
 */
package com.cylara.composables.subscriptions

import com.cylara.model.structures.Config

object NoOpAppConfigProvider : AppConfigProvider {
    override suspend fun awaitConfig(): Config? = null
}
