/*
 * Feeds previews one state at a time: STOPPED, LOADING, PLAYING and RETRY. PAUSED, CLOSED and
 * NOT_INITIALIZED never get a preview.
 */
package com.cylara.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class DockedAudioPlayerStatePreviewParameterProvider : PreviewParameterProvider<DockedAudioPlayerState> {
    override val values = sequenceOf(
        DockedAudioPlayerState.STOPPED, DockedAudioPlayerState.LOADING, DockedAudioPlayerState.PLAYING,
        DockedAudioPlayerState.RETRY
    )
}
