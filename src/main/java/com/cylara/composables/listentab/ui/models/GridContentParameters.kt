/*
 * Picks grid layout values for a window size: number of cells per row, spacing between cells and
 * spacing under headings. Each larger preset is a copy of the smaller one, and gridParameters maps
 * a Size to its preset; all must run inside a composable because cell spacing reads dimension
 * resources.
 */
package com.cylara.composables.listentab.ui.models

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.R

data class GridContentParameters private constructor(
    val cellCount: Int,
    val cellSpacing: Dp,
    val headingSpacing: Dp
) {
    enum class Size {
        COMPACT, MEDIUM, EXPANDED
    }

    companion object {
        @Composable
        fun compactGrid() = GridContentParameters(
            cellCount = 1,
            cellSpacing = dimensionResource(id = R.dimen.spacing_large),
            headingSpacing = 16.dp
        )

        @Composable
        fun mediumGrid() = compactGrid().copy(
            cellCount = 2,
            cellSpacing = dimensionResource(id = R.dimen.spacing_extra_big)
        )

        @Composable
        fun expandedGrid() = mediumGrid().copy(cellCount = 3, headingSpacing = 16.dp)

        @Composable
        fun gridParameters(by: Size): GridContentParameters {
            return when (by) {
                Size.MEDIUM -> mediumGrid()
                Size.EXPANDED -> expandedGrid()
                Size.COMPACT -> compactGrid()
            }
        }
    }
}
