/*
 * Orders Dp values by comparing the results of size for each through compareValues, so the smaller
 * result sorts first.
 */
package com.cylara.composables.podcast

import com.cylara.composables.audiostreams.ui.components.size

import java.util.Comparator

class PodcastDimensionComparator : Comparator<androidx.compose.ui.unit.Dp> {
    override fun compare(first: androidx.compose.ui.unit.Dp, second: androidx.compose.ui.unit.Dp): Int {
        return kotlin.comparisons.compareValues(
            size(first),
            size(second)
        )
    }
}
