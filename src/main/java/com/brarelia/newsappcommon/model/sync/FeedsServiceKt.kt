@file:JvmName("FeedsServiceKt")

package com.brarelia.newsappcommon.model.sync

import android.content.Context
import android.content.Intent

import com.brarelia.newsappcommon.injection.D

/**
 * Defaults to a manual refresh of all feeds with no prioritised section.
 */
fun startFeedUpdate(context: Context, isManual: Boolean =true, topPrioritySectionId: String?=null,
                    onlyTopPriority: Boolean=false) {
    val intent = Intent(context, D.I().appVals.getFeedsServiceClass())
    intent.putExtra("EXTRA_REFRESH_IS_MANUAL", isManual)
    // onlyTopPriority is only sent with a section id, so without one it always reads as false in
    // the service.
    if (topPrioritySectionId!=null) {
        intent.putExtra("EXTRA_TOP_PRIORITY_SECTION", topPrioritySectionId)
        intent.putExtra("EXTRA_ONLY_TOP_PRIORITY", onlyTopPriority)
    }
    context.startService(intent)
}
