package com.cylara.model.modules

/**
 * Place of the local news and weather tile; its content comes from the local news manager.
 * lastUpdated keys the tile in lists, so a new instance shows fresh data.
 */
class LocalNewsModule : Module() {
    val lastUpdated: Long = System.nanoTime()
}
