/*
 * Shows a brand logo loaded by Glide from a URL, scaled to fill the modifier's width.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.cylara.R
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun BrandLogo(
    url: String?,
    modifier: Modifier = Modifier,
) {
    // This is passed only as previewPlaceholder, so it shows in Compose previews, and no
    // placeholder is set for runtime loading.
    val placeholder = R.drawable.stream_tile_brand_logo_placeholder

    GlideImage(
        imageModel = { url ?: "" },
        modifier = modifier,
        imageOptions = ImageOptions(
            contentScale = ContentScale.FillWidth,
        ),
        previewPlaceholder = placeholder
    )
}
