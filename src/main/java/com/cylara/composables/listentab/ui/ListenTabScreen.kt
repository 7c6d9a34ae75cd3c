/*
 * Renders the listen tab from the view model's observed state inside the app theme and a titled
 * scaffold. Content switches on the state: loading shows a fixed-size, horizontally centered
 * progress spinner, completed shows the stream list, offline shows an offline screen, and the
 * remaining states draw nothing inside the scaffold. Tapping a stream sends a LoadStream event
 * back through the view model's onEventReceived.
 */
package com.cylara.composables.listentab.ui

import androidx.compose.foundation.layout.requiredSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.cylara.R
import com.cylara.composables.listentab.ui.components.DynamicStreamsList
import com.cylara.composables.listentab.ui.components.ElevatedCircularProgressIndicator
import com.cylara.composables.listentab.ui.components.NBCScaffold
import com.cylara.composables.listentab.ui.components.OfflineScreen
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.listentab.ui.models.ListenTabState
import com.cylara.ui.theme.NewsTheme

@Composable
fun ListenTabScreen(viewModel: ListenTabViewModel) {
    // Until the LiveData holds a value, observeAsState yields null and the screen returns early,
    // so not even the theme or scaffold is drawn.
    val state: ListenTabState = viewModel.uiState.observeAsState().value ?: return
    NewsTheme {
        Content(state, viewModel::onEventReceived)
    }
}

@Composable
private fun Content(
    state: ListenTabState,
    onEventReceived: (event: ListenTabEvents) -> Unit = {}
) {
    NBCScaffold(
        heading = stringResource(R.string.listen),
        headingContentDescription = stringResource(R.string.listen_tab_heading_content_description),
    ) {
        when (state) {
            ListenTabState.Loading -> {
                ElevatedCircularProgressIndicator(modifier = Modifier
                    .requiredSize(dimensionResource(id = R.dimen.spacing_huge))
                    .align(Alignment.CenterHorizontally))
            }
            is ListenTabState.Completed -> {
                // it is the scaffold content lambda's parameter, handed on as the list's padding;
                // the active stream lets the list tell which entry is playing.
                DynamicStreamsList(
                    sections = state.liveSections,
                    maxWidth = it,
                    providerLogo = state.providerLogo,
                    stream = state.activeStream,
                    onTileClicked = { stream ->
                        onEventReceived(ListenTabEvents.LoadStream(stream))
                    }
                )
            }
            // Empty, Init and Error leave only the scaffold and its title on screen.
            ListenTabState.EmptyStreams -> {}
            ListenTabState.Init -> {}
            ListenTabState.Offline -> {
                OfflineScreen()
            }

            is ListenTabState.Error -> {}
        }
    }
}
