/*
 * Adapts a three-argument span lambda to the grid's two-argument span signature by looking up the
 * item at each index.
 */
package com.cylara.composables.podcast

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanFunction(
    val items: List<Any>,
    val span: (LazyGridItemSpanScope,Int,Any) -> GridItemSpan
) : (LazyGridItemSpanScope,Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan= span(scope, index, items[index])
}
