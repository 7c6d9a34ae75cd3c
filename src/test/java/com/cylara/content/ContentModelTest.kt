/*
 * Parses one front response through the program's shared object mapper, checks how each module and
 * item is typed, then checks how filterNonEmptyModules thins the list. The five sample modules
 * each cover one case, in order: an unknown subtype, empty items, only a null item, a known
 * subtype holding a live video, and an unknown module type.
 */
package com.cylara.content

import com.cylara.injection.AppModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.PromoModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.modules.filterNonEmptyModules
import com.cylara.model.structures.FrontResponse
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The rules the fronts rest on: module and item kinds read from "type", unknown subtypes read as
 * UNDEFINED, and modules without content dropped before they are shown.
 */
@RunWith(RobolectricTestRunner::class)
class ContentModelTest {
    /**
     * The section's empty list and the marquee's lone null item are the inputs the filter should
     * drop. The last module has neither a known type nor an items field.
     */
    private val json = """{"data":[
        {"type":"hero","subType":"SOMETHING_NEW","item":{"type":"story","id":"a","headline":"A","subType":"LIVE_BLOG"}},
        {"type":"section","id":"empty","items":[]},
        {"type":"marquee","id":"m","items":[null]},
        {"type":"promo","subType":"SMALL","items":[{"type":"video","id":"v","duration":"LIVE"}]},
        {"type":"notYetKnown","id":"x"}
    ]}"""

    @Test
    fun modulesAndItemsAreReadByTypeAndEmptyOnesDropped() {
        val modules = AppModule.objectMapper.readValue(json, FrontResponse::class.java).data!!.toList()
        val hero = modules[0] as HeroModule
        assertEquals(HeroModule.SubType.UNDEFINED, hero.subType)
        assertEquals(Story.SubType.LIVE_BLOG, (hero.item as Story).subType)
        assertTrue(modules[1] is SectionModule && modules[2] is Marquee)
        val promo = modules[3] as PromoModule
        assertEquals(PromoModule.SubType.SMALL, promo.subType)
        // A duration of "LIVE" is what makes isLive() true for this video.
        assertTrue((promo.items!![0] as Video).isLive())

        // Of the five modules, three stay, in their original order: the hero, the promo and the
        // unknown-type module. The empty section and the marquee holding only null are left out.
        val shown = filterNonEmptyModules(modules)
        assertEquals(listOf(hero, promo, modules[4]), shown)
    }
}
