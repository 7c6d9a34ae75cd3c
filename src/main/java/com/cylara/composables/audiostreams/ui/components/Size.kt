package com.cylara.composables.audiostreams.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.composables.audiostreams.ui.models.GridContentParameters

/**
 * Grid size class of a width: under 600dp COMPACT, under 840dp MEDIUM, else EXPANDED.
 */
fun size(maxWidth: Dp): GridContentParameters.Size = when {
    maxWidth < 600.dp -> GridContentParameters.Size.COMPACT
    maxWidth < 840.dp -> GridContentParameters.Size.MEDIUM
    else -> GridContentParameters.Size.EXPANDED
}
