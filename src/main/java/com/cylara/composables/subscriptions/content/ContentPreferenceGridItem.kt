/*
 * Draws one lazy-grid cell for a content preference item, feeding its checked state, title and
 * image into a cell and turning check changes into toggle callbacks.
 */
package com.cylara.composables.subscriptions.content

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.cylara.R

class ContentPreferenceGridItem(
    private val items: List<Any>,
    private val onPreferenceToggled: (String, String?, Boolean) -> Unit,
    private val preference: ContentPreference
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // The item at this index must be a ContentPreferenceItem, or the cast throws
        // ClassCastException.
        val item = items[index] as ContentPreferenceItem

        ContentPreferenceCell(
            selected = item.checked,
            onCheckedChange = remember(onPreferenceToggled, preference, item) {
                PreferenceToggleHandler(onPreferenceToggled, preference, item)
            },
            backgroundUrl = item.image ?: "",
            modifier = Modifier,
            title = item.title,
            painter = painterResource(id = R.drawable.fallback16_9)
        )
    }
}
