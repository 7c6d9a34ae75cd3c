/*
 * Holds one composable lambda that places ProfileFirstNameContent in a full-size Box.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

object ComposableSingletonsFirstNameScreen {
    /**
     * The Box aligns children TopStart by default, but the content overrides this with
     * align(TopCenter). Because the content also fills the width, centring it horizontally moves
     * nothing, so it sits full-width at the top edge.
     */
    val lambda: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The no-op onContinue means taps on this instance do nothing.
            ProfileFirstNameContent(
                onContinue = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter),
            )
        }
    }
}
