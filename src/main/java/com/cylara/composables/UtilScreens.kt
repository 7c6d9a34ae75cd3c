/*
 * Full-screen centred message screens: two wrappers resolve a string resource and pass it to
 * MessageScreen, which handles all layout. Callers can add their own Modifier, which is applied
 * before the fill, scroll and padding.
 */
package com.cylara.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.cylara.R

@Composable
fun OfflineScreen(modifier: Modifier = Modifier) {
    MessageScreen(stringResource(R.string.network_failure_no_conn), modifier)
}

@Composable
fun ErrorScreen(modifier: Modifier = Modifier) {
    MessageScreen(stringResource(R.string.watch_tab_error_message), modifier)
}

/**
 * fillMaxSize with Center alignment puts short text in the middle of the screen. verticalScroll
 * lets long text scroll instead of being cut off, and the gutter dimension insets it from both
 * sides.
 */
@Composable
fun MessageScreen(message: String, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = dimensionResource(R.dimen.gutter)),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = message,
            textAlign = TextAlign.Center,
            style = TextStyles.messageScreenText()
        )
    }
}
