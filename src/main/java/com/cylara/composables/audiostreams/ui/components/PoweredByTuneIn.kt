/*
 * Loads a remote image with Glide through Landscapist and scales it to fill the available width. A
 * null url is passed to the loader as an empty string, and the bundled drawable appears only in
 * Compose previews.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import com.cylara.R
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun PoweredByTuneIn(url: String?, modifier: Modifier = Modifier) {
    GlideImage(
        imageModel = { url.orEmpty() },
        modifier = modifier,
        imageOptions = ImageOptions(contentScale = ContentScale.FillWidth),
        previewPlaceholder = R.drawable.powered_by_tunein
    )
}
