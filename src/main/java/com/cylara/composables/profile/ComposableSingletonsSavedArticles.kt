/*
 * Provides the loading-state slot for a Glide-loaded image. While the image loads, it shows a
 * spinner centred over the space the image will fill. The Loading state passed in is not read.
 */
package com.cylara.composables.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.skydoves.landscapist.glide.GlideImageState

/**
 * Cached loading placeholder shown while a saved article image is loading.
 */
object ComposableSingletonsSavedArticles {
    /**
     * The receiver is the image's BoxScope, so matchParentSize sizes this overlay to the image box
     * without making the box larger.
     */
    internal val lambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit = {
        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // align(Center) overrides the Box's TopStart alignment for the spinner, and the
            // padding keeps it 4dp in from the edges.
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(4.dp)
            )
        }
    }
}
