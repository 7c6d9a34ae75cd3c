/*
 * Builds grid layout settings for three size classes, each larger preset made by copying a smaller
 * one and changing some fields; gridParameters maps a Size to its preset.
 */
package com.cylara.composables.audiostreams.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cylara.R

/**
 * The private constructor means instances come only from the composable factories, which read
 * dimension resources and so must run inside composition.
 */
data class GridContentParameters private constructor(
    val cellCount: Int,
    val cellSpacing: Dp,
    val headingSpacing: Dp
) {
    companion object {
        @Composable
        fun compactGrid(): GridContentParameters {
            return GridContentParameters(
                cellCount = 1,
                cellSpacing = dimensionResource(id = R.dimen.spacing_large),
                headingSpacing = 16.dp
            )
        }

        @Composable
        fun mediumGrid(): GridContentParameters = compactGrid().copy(
            cellCount = 2,
            cellSpacing = dimensionResource(id = R.dimen.spacing_extra_big)
        )

        @Composable
        fun expandedGrid(): GridContentParameters = mediumGrid().copy(
            cellCount = 3,
            headingSpacing = 16.dp
        )

        @Composable
        fun gridParameters(
            by: Size
        ): GridContentParameters {
            // This when is exhaustive over Size, so adding an entry fails to compile until a
            // branch is added.
            return when(by) {
                Size.MEDIUM -> mediumGrid()
                Size.EXPANDED -> expandedGrid()
                Size.COMPACT -> compactGrid()
            }
        }
    }

    enum class Size {
        COMPACT,
        MEDIUM,
        EXPANDED
    }
}
