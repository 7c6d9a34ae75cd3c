/*
 * Draws one DockedAudioPlayer for a given state on a padded white column, for use in previews. The
 * class takes the state once and draws it on each call.
 */
package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class DockedAudioPlayerStatePreview(
    private val playerState: DockedAudioPlayerState,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The channel name is the enum constant's name, so each preview labels the state it
            // shows, for example PLAYING.
            DockedAudioPlayer(
                state = playerState,
                showName = "The New Preview Show!",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                channelName = playerState.name,
                isPodcast = true
            )
        }
    }
}
