/*
 * Shows every docked audio player control and the loading icon side by side in a Compose preview,
 * each given an empty click handler and the same modifier.
 */
package com.cylara.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun Actions(modifier: Modifier = Modifier) {
    Row(verticalAlignment = Alignment.Top) {
        CastButton({}, modifier)
        Rewind30SecondsButton({}, modifier)
        PlayButton({}, modifier)
        PauseButton({}, modifier)
        LoadingIcon(modifier)
        StopButton({}, modifier)
        RetryButton({}, modifier)
        CloseButton({}, modifier)
    }
}
