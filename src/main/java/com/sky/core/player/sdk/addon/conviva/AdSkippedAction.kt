/*
 * Reports an ad skip through outer's ad analytics, then clears outer's in-progress flag.
 */
package com.sky.core.player.sdk.addon.conviva

internal class AdSkippedAction : () -> Unit {
    lateinit var outer: ConvivaAnalyticsWrapperImp
    override fun invoke() {
        outer.adAnalytics?.reportAdSkipped()
        outer.adInProgress = false
    }
}
