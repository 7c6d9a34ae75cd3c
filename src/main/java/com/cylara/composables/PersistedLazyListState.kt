/*
 * Keeps a lazy list's scroll position across leaving and re-entering composition through a
 * process-wide map keyed by string. On creation the saved map entry for the key, or else the given
 * defaults, seeds the state, unless rememberSaveable restores its own saved state; on disposal the
 * first visible index and offset are written back under the key.
 */
package com.cylara.composables

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Last scroll position per key, saved when a [persistedLazyListState] leaves the composition
 * and used as its initial position when it is created again with the same key.
 *
 * If you decide to change the data source, you should use a unique key.
 */
val saveMap: MutableMap<String, KeyParams> = mutableMapOf()

@Composable
fun persistedLazyListState(
    key: String,
    initialIndex: Int = 0,
    initialScrollOffset: Int = 0
): LazyListState {
    val state = rememberSaveable(saver = LazyListState.Saver) {
        val saved = saveMap[key]
        LazyListState(saved?.index ?: initialIndex, saved?.scrollOffset ?: initialScrollOffset)
    }

    // Keyed on Unit, so the save runs only when this call leaves composition, not on recomposition
    // or when key changes.
    DisposableEffect(Unit) { // onDispose, save my state
        onDispose {
            val index = state.firstVisibleItemIndex
            val offset = state.firstVisibleItemScrollOffset
            saveMap[key] = KeyParams(index, offset)
        }
    }

    return state
}
