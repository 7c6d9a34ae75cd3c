@file:JvmName("FeedsServiceKt")

package com.brarelia.newsappcommon.neomodel.sync

import android.content.Context
import android.content.Intent
import com.brarelia.newsappcommon.injection.D

/*
 * Utility function to kick off a feed update
 *
 * @param isManual indicates whether the refresh is manually initiated, or due to automatic background update
 * (see [FeedsService.onStartCommand] for usage)
 * @param prioritySectionId the section to make a priority refresh, if you want to target a specific feed
 * @param onlyPriority only update the priority section
 */
fun startFeedUpdate(context: Context, isManual: Boolean = true, prioritySectionId: String? = null, onlyPriority: Boolean = false) {
    // The service class comes from app values, so an app can supply its own FeedsService subclass.
    val indent = Intent(context, D.I().getAppVals().getFeedsServiceClass())

    indent.putExtra(FeedsService.EXTRA_REFRESH_IS_MANUAL, isManual)
    // onlyPriority is only sent along with a section id; without one the service reads it as false
    // and uses the top-priority feed.
    if (prioritySectionId != null) {
        indent.putExtra(FeedsService.EXTRA_PRIORITIZED_SECTION, prioritySectionId)
        indent.putExtra(FeedsService.EXTRA_ONLY_PRIORITY, onlyPriority)
    }
    context.startService(indent)
}
