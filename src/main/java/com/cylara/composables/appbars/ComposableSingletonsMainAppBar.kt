/*
 * Provides composable lambdas for the main app bar: a centred loading spinner for Glide images, an
 * app bar built with fixed arguments, and a placeholder body that only applies scaffold padding.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cylara.ui.theme.Blue70
import com.skydoves.landscapist.glide.GlideImageState

// Spinner shown while a Glide image is loading.
internal val glideLoadingLambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit = {
    Box(modifier = Modifier.matchParentSize()) {
        // matchParentSize makes the box fill the image's area, so the spinner sits at the centre
        // of the image.
        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
    }
}

/**
 * Sets five true flags and two null arguments, passes four empty callbacks, and uses a Blue70
 * background.
 */
private val appBarLambda: @Composable () -> Unit =  {
    MainAppBar(
        true,
        true,
        true,
        true,
        true,
        null,
        null,
        {},
        {},
        {},
        {},
        Modifier.background(Blue70))
}

/**
 * Applies the given inner padding to an empty Box.
 */
private val paddingLambda: @Composable (paddingValues: PaddingValues) -> Unit = {
    Box(modifier = Modifier.padding(it))
}
