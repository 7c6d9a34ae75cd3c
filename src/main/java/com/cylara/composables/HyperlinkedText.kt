package com.cylara.composables

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylara.composables.subscriptions.buildAnnotatedHtmlString

/**
 * Text given as HTML, shown with its links tappable (they open in the browser).
 */
@Composable
fun HyperlinkedText(text: String, modifier: Modifier = Modifier) {
    Text(text = buildAnnotatedHtmlString(text), modifier = modifier, style = TextStyles.podcastEpisodeDescription())
}
