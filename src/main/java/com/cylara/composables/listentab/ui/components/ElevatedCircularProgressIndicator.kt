/*
 * Shows an indeterminate Material 3 spinner inside a circular Surface with a 4 dp shadow. The
 * caller's modifier sizes and places the surface, not the spinner.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A loading spinner on a raised round surface.
 */
@Composable
fun ElevatedCircularProgressIndicator(modifier: Modifier = Modifier) {
    Surface(modifier = modifier, shape = CircleShape, shadowElevation = 4.dp) {
        // The 8 dp padding keeps the spinner clear of the round surface's edge.
        CircularProgressIndicator(modifier = Modifier.padding(8.dp))
    }
}
