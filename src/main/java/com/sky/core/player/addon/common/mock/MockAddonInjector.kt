/*
 * Test injector that serves a supplied DI container, falling back to an empty one, and always
 * reports a null trigger.
 */
package com.sky.core.player.addon.common.mock

import com.sky.core.player.addon.common.internal.di.AddonInjector

import org.kodein.di.DI
import org.kodein.di.DIContext
import org.kodein.di.DITrigger

class MockAddonInjector(
    private var mockKodein: DI? = null
) : AddonInjector {
    private val emptyDI = DI.from(listOf(DI.Module("emptyModule") {}))

    /**
     * Chosen once at construction, so later changes to mockKodein do not affect di.
     */
    override val di: DI = mockKodein ?: emptyDI

    override val diContext: DIContext<*>
        get() = super.diContext

    override val diTrigger: DITrigger?
        get() {
            super.diTrigger
            return null
        }
}
