package com.cylara.composables.subscriptions.screens

import androidx.compose.runtime.Composable

/** Debug dialog for Bedrock token info, titled [dialogTitle]. */
@Composable
fun BedrockTokenInfoDebugDialog(
    dialogTitle: String = "Debug: Bedrock Token Info",
) {
}
