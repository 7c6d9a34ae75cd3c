/*
 * Declares an empty singleton object with no members or behavior.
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
fun BrandLogo(imageUrl: String?, modifier: Modifier = Modifier) {
    // A null URL is passed on as an empty string so the loader always gets a model, and previews
    // show the placeholder drawable instead.
    GlideImage(
        imageModel = { imageUrl ?: "" },
        modifier = modifier,
        imageOptions = ImageOptions(
            contentScale = ContentScale.FillWidth,
        ),
        previewPlaceholder = R.drawable.stream_tile_brand_logo_placeholder
    )
}
