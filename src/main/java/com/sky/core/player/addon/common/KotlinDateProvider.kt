/*
 * Declares one method for the current date; KotlinDateProviderImpl returns a new Date each call.
 */
package com.sky.core.player.addon.common

import java.util.Date

interface KotlinDateProvider {
    fun getCurrentDate(): Date
}
