/*
 * Renders the listen module for an audio streams state. Only a completed state draws its live
 * sections as a grid of stream cards, and a click on a card is passed up as a LoadStream event
 * through onEvent.
 */
package com.cylara.composables.audiostreams.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.cylara.R
import com.cylara.composables.audiostreams.ui.components.DynamicStreamsList
import com.cylara.composables.audiostreams.ui.components.size
import com.cylara.composables.audiostreams.ui.models.AudioStreamsEvents
import com.cylara.composables.audiostreams.ui.models.AudioStreamsState
import com.cylara.composables.audiostreams.ui.models.GridContentParameters

@Composable
internal fun ListenModuleItem(
    state: AudioStreamsState,
    gridSize: Dp,
    showCardTitle: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (AudioStreamsEvents) -> Unit = {}
) {
    // This when covers every state, and every case but Completed draws nothing, so loading,
    // offline, empty, error and initial states leave the slot blank.
    when (state) {
        is AudioStreamsState.Completed -> {
            // The section title is always hidden here, and the grid layout is derived from
            // gridSize through size. The caller's modifier is extended with extra-big horizontal
            // padding and full width.
            DynamicStreamsList(
                modifier = modifier
                    .padding(horizontal = dimensionResource(R.dimen.spacing_extra_big))
                    .fillMaxWidth(),
                sections = state.liveSections,
                providerLogo = state.providerLogo,
                parameters = GridContentParameters.gridParameters(size(gridSize)),
                showTitle = false,
                showCardTitle = showCardTitle,
                onClick = { onEvent(AudioStreamsEvents.LoadStream(it)) }
            )
        }
        AudioStreamsState.Loading -> {}
        AudioStreamsState.Offline -> {}
        is AudioStreamsState.EmptyStreams -> {}
        is AudioStreamsState.Error -> {}
        AudioStreamsState.Init -> {}
    }
}
