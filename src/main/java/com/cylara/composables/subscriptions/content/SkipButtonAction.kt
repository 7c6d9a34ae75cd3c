/*
 * Skip-button handler: records a SKIP page click, then calls the dismiss function directly,
 * without calling the view model.
 */
package com.cylara.composables.subscriptions.content

import com.cylara.analytics.AnalyticsPageClickedType

internal class SkipButtonAction(
    private val trackPageClick: (String) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        trackPageClick(AnalyticsPageClickedType.SKIP.value)
        onDismiss()
    }
}
