/*
 * Renders a design-time preview of the subscription options list. It uses sample subscriptions
 * from PreviewData and a click handler that ignores all three of its arguments.
 */
package com.cylara.composables.subscriptions.screens.paywall

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cylara.composables.PreviewData

@Composable
@Preview
private fun SubscriptionOptionsBox() {
    // The 16dp padding keeps the full-width list off the edges of the preview.
    Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
        SubscriptionOptionsView(
            subscriptions = PreviewData.subscriptionMap,
            onSubscriptionClicked = { _, _, _ -> },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
