/*
 * Provides a fixed current date, captured when constructed and defaulting to that moment.
 */
package com.sky.core.player.addon.common.mock

import com.sky.core.player.addon.common.KotlinDateProvider

import java.util.Date

class MockDateProviderImpl(date: Date = Date()) : KotlinDateProvider {
    override val currentDate: Date = date
}
