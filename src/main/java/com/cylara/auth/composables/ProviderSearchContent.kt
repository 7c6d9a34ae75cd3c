@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

/*
 * Shows a full-screen provider search. A search bar in the scaffold's top bar is always expanded
 * and sends each query change to the view model. Its content lists the view model's search
 * results, or the full provider list passed in when those results are null. Each row selects its
 * provider when tapped, and shows a letter header beside certain positions only while the query is
 * empty. The back arrow and the system back gesture both call exitSearch, and one analytics event
 * is sent when the screen enters composition.
 */
package com.cylara.auth.composables

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.auth.MvpdProviderViewModel
import com.cylara.injection.AppModule
import com.calrara.streamsentrycore.model.MVPD

@Composable
fun ProviderSearchContent(
    viewModel: MvpdProviderViewModel,
    headers: Map<Int, Char>,
    providers: List<MVPD>,
) {
    // Keyed on Unit, this runs once per entry into composition, so recompositions caused by typing
    // never resend the event.
    LaunchedEffect(Unit) {
        AppModule.eventTracker.trackMVPDState(AnalyticsAction.CHOOSE_ALTERNATIVE_PROVIDER)
    }
    val searchText by viewModel.searchText.collectAsState()
    Scaffold(
        topBar = {
            ProvideTextStyle(value = mvpdTextStyle(fontSize = dimensionResource(R.dimen.mvpd_search_header_text_size).value.sp)) {
                // Attached to the search bar's modifier below so that the effect after the bar can
                // move focus into the query field.
                val focusRequester = FocusRequester()
                // With active fixed to true and an empty onActiveChange, the bar stays expanded
                // and its content slot holds the list. onSearch reuses onSearchQueryChanged, so
                // the keyboard's search action only passes the current text to the view model
                // again.
                SearchBar(
                    query = searchText,
                    onQueryChange = viewModel::onSearchQueryChanged,
                    onSearch = viewModel::onSearchQueryChanged,
                    active = true,
                    onActiveChange = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    colors = SearchBarDefaults.colors(
                        containerColor = Color.White,
                        dividerColor = Color.White,
                    ),
                    placeholder = {
                        SearchPlaceholderText()
                    },
                    leadingIcon = {
                        SearchLeadingIcon(onClick = { viewModel.exitSearch() })
                    },
                    content = {
                        LazyColumn {
                            // Search results take precedence over the full provider list
                            val items = viewModel.searchResults.value ?: providers
                            // Each index is a position in the list being shown, and the same index
                            // is the key into headers. For example, headers {0:'A', 3:'B'} put 'A'
                            // beside items[0] and 'B' beside items[3].
                            items(items.size) { index ->
                                SearchItem(
                                    viewModel = viewModel,
                                    headers = headers,
                                    provider = items[index],
                                    index = index,
                                    query = searchText
                                )
                            }
                        }
                    }
                )
                // A LaunchedEffect starts only after the composition is applied, when the
                // requester is already attached to the bar's modifier. It runs once, so the
                // keyboard opens on entry and focus is not requested again on each keystroke.
                LaunchedEffect(Unit) {
                    focusRequester.requestFocus()
                }
            }
        },
        contentColor = MaterialTheme.colorScheme.background,
    ) {
        // Placed in the scaffold body, this sends the system back gesture to exitSearch, the same
        // action as the back arrow.
        BackHandler {
            viewModel.exitSearch()
        }
    }
}

@Composable
private fun SearchItem(
    viewModel: MvpdProviderViewModel,
    headers: Map<Int, Char>,
    provider: MVPD,
    index: Int,
    query: String,
) {
    // Header positions are keys in the map, so this only checks whether this position starts a
    // letter group.
    val isFirstCharacterForThisLetter = headers.containsKey(index)
    Row(
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                // Selection happens on the whole full-size row, not only on the name text.
                viewModel.selectProvider(provider)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.mvpd_item_padding),
                bottom = dimensionResource(R.dimen.mvpd_item_padding)
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // This fixed-width slot is there even when no letter is drawn, so every provider name
            // starts at the same horizontal offset.
            Row(
                modifier = Modifier
                    .width(dimensionResource(R.dimen.mvpd_item_left_spacing_width)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Letters appear only while the query is empty. With any typed text, no headers
                // are drawn. The containsKey check keeps headers[index] from being null here.
                if (query.isEmpty() && isFirstCharacterForThisLetter) {
                    Text(
                        text = headers[index].toString(),
                        style = mvpdTextStyle(
                            color = colorResource(R.color.blue_40),
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
            // Shows the provider's name as it is, with no highlighting of the query.
            Text(
                text = provider.name,
                style = mvpdTextStyle(fontWeight = FontWeight.Medium)
            )
        }
    }
}

@Composable
internal fun SearchPlaceholderText() {
    // Uses the same header text size as the search bar's text style, so the placeholder and the
    // typed query line up.
    Text(
        stringResource(R.string.live_video_search),
        modifier = Modifier.padding(bottom = dimensionResource(R.dimen.mvpd_search_placeholder_bottom_padding)),
        color = colorResource(R.color.grey_50),
        style = mvpdTextStyle(fontSize = dimensionResource(R.dimen.mvpd_search_header_text_size).value.sp)
    )
}

@Composable
private fun SearchLeadingIcon(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(
            Icons.AutoMirrored.Rounded.ArrowBack,
            stringResource(R.string.back),
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.testTag("back")
        )
    }
}
