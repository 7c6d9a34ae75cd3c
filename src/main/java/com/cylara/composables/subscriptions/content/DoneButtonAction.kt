/*
 * Done-button handler: records a DONE page click, then asks the view model to update and close,
 * handing it the dismiss callback.
 */
package com.cylara.composables.subscriptions.content

import com.cylara.analytics.AnalyticsPageClickedType

internal class DoneButtonAction(
    private val trackPageClick: (String) -> Unit,
    private val viewModel: ContentPreferencesViewModel,
    private val onDismiss: () -> Unit
) : () -> Unit {

    override operator fun invoke() {
        trackPageClick(AnalyticsPageClickedType.DONE.value)
        viewModel.requestUpdateAndClose(DismissCallback(onDismiss))
    }
}
