package com.sky.core.player.addon.common

import java.util.Date

/**
 * Date provider returning a new date on each call.
 */
public class KotlinDateProviderImpl: KotlinDateProvider {
    /**
     * Set once at construction; getCurrentDate never returns it and always builds a fresh Date.
     */
    private val initialDate: Date = Date()

    override fun getCurrentDate() = Date()
}
