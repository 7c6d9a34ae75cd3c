/*
 * Loads the image at imageUrl through Glide, scaled to fill the given width while keeping its
 * aspect ratio, with a bundled drawable shown in previews.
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
fun PoweredByTuneIn(
    imageUrl: String?,
    modifier: Modifier = Modifier,
) {
    val options = ImageOptions(
        contentScale = ContentScale.FillWidth,
    )

    // The imageModel lambda always supplies a non-null String, even when imageUrl is null.
    GlideImage(
        imageModel = { imageUrl ?: "" },
        modifier = modifier,
        imageOptions = options,
        previewPlaceholder = R.drawable.powered_by_tunein,
    )
}
