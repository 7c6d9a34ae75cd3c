/*
 * Checks EventTrackerUtil's page names and previous-page tracking, and the null lock of
 * MParticleGlobalData, on fresh trackers or the shared global store.
 */
package com.cylara.services

import com.cylara.analytics.AdobeContextData
import com.cylara.analytics.EventTrackerUtil
import com.cylara.analytics.MParticleGlobalData
import com.cylara.analytics.MParticleKey
import com.cylara.analytics.PageType
import com.cylara.config.AppValues
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules page tracking rests on: page names, the previous page, values locked by a null. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsRulesTest {

    @Test
    fun pageNamesJoinAppPlatformTypeAndTheNonEmptyParts() {
        // Null and empty parts are dropped: TAB, "settings", null, "", "debug" yields app
        // name:mobile:tab:settings:debug.
        assertEquals("${AppValues.analyticsPageAppName}:mobile:tab:settings:debug", EventTrackerUtil().getPageName(PageType.TAB, "settings", null, "", "debug"))
    }

    @Test
    fun aNewPageRemembersThePreviousOneAndARepeatIsIgnored() {
        val util = EventTrackerUtil()
        util.updateCurrentPage("a", PageType.TAB.value, HashMap())
        util.updateCurrentPage("b", PageType.FRONT.value, HashMap())
        // A repeat of the current page changes nothing, so the previous page stays "a" rather than
        // becoming "b".
        util.updateCurrentPage("b", PageType.FRONT.value, HashMap())

        assertEquals("a", util.previousPageName)
        assertEquals("a", util.currentPageContextData[AdobeContextData.PREVIOUS_PAGE_NAME.value])
    }

    @Test
    fun aGlobalValueSetToNullIsNotOverwritten() {
        // Setting null first locks the key; the later "shown" is expected to be ignored.
        MParticleGlobalData.setValueOrOverrideNull(MParticleKey.FOMO, null)
        MParticleGlobalData.setValueOrOverrideNull(MParticleKey.FOMO, "shown")

        assertEquals(null, MParticleGlobalData[MParticleKey.FOMO.value])
    }
}
