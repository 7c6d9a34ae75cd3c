/*
 * Shows the content preferences screen at full size by handing everything to
 * ContentPreferencesContainer with its buttons enabled. The view model and the dismiss callback
 * are passed straight through, so the container decides when onDismiss runs.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import com.cylara.composables.subscriptions.content.ContentPreferencesContainer
import com.cylara.composables.subscriptions.content.ContentPreferencesViewModel

@Composable
fun ContentPreferencesScreen(
    viewModel: ContentPreferencesViewModel,
    navController: NavController,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    ContentPreferencesContainer(
        viewModel = viewModel,
        showButtons = true,
        modifier = modifier.fillMaxSize(),
        onDismiss = onDismiss
    )
}
