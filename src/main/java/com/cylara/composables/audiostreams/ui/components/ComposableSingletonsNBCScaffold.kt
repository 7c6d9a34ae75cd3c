/*
 * Keeps one composable lambda that draws a back arrow, which flips in right-to-left layouts; as an
 * object field, it is built once and shared.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object ComposableSingletonsNBCScaffold {
  // Navigation icon content shared by the scaffold's top bar.
  internal val backIconLambda: @Composable () -> Unit = {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
  }
}
