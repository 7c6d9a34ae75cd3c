/*
 * Values that differ between the store builds (flavors) of the main program. This is the Play
 * store build.
 */
package com.cylara.config

import com.cylara.branch.BranchComponent
import com.cylara.branch.BranchComponentImpl
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocalNewsManagerImpl

object FlavorValues {
    const val isAmazonFlavor = false

    /**
     * Whether the live player signs in with a TV provider.
     */
    const val usesAuth = true

    val branch: BranchComponent by lazy { BranchComponentImpl() }

    val localNewsManager: LocalNewsManager by lazy { LocalNewsManagerImpl() }

    /**
     * The radio directory's reporting key; none in this tree (the app config's tuneIn.apiKey wins).
     */
    val tuneInReportingApiKey: String = ""

    /**
     * Push service settings by key. No app keys in this tree; the action-button ids, their group
     * and the first-run tag are the ones the sibling phone app in this tree registers (its NewsAppVals).
     */
    val defaultUAMappings: Map<String, Any?> = mapOf(
        "com.urbanairship.interactive_type" to "notification_settings_and_share",
        "buttonId.settings" to "notification_settings",
        "buttonId.share" to "share",
        "firstRunSubscriptionTag" to "breakingnews"
    )
}
