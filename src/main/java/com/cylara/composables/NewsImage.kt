/*
 * Loads article images with Glide into Compose, falling back first to a second URL and then to a
 * bundled drawable. ContentItemImage turns the Dp size into pixels and gets the item's image URL.
 * ImageDataModel sizes that URL for a crop, and a drawable matching the crop is chosen. NewsImage
 * renders the result and shows the drawable while loading. On failure NewsImage calls itself with
 * the unsized URL, and because that nested call gets no fallbackUrl, a second failure ends at the
 * drawable. ImageWithEyebrow stacks an Eyebrow over such an image.
 */
package com.cylara.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cylara.R
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getImageUrl
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Matches the placeholder drawable to the crop's aspect ratio so the layout keeps its shape; a
 * null or unlisted crop gets the 2:1 drawable.
 */
fun getFallbackByCloudinaryCrop(crop: CloudinaryDataModel.CloudinaryCrop?) : Int {
    return when (crop) {
        CloudinaryDataModel.CloudinaryCrop.APPS_2X1 -> R.drawable.fallback2_1
        CloudinaryDataModel.CloudinaryCrop.APPS_2X3 -> R.drawable.fallback2_3
        CloudinaryDataModel.CloudinaryCrop.APPS_1X1 -> R.drawable.fallback1_1
        CloudinaryDataModel.CloudinaryCrop.APPS_9X16 -> R.drawable.fallback9_16
        else -> R.drawable.fallback2_1
    }
}

fun getImageDataModelUrl(
    url: String?,
    width: Int,
    height: Int,
    cloudinaryCrop: CloudinaryDataModel.CloudinaryCrop,
): String {
    return ImageDataModel(url).buildUrl(width = width, height = height, cloudinaryCrop = cloudinaryCrop)
}

@Composable
fun NewsImage(
    url: String,
    modifier: Modifier = Modifier,
    fallbackUrl: String? = null,
    @DrawableRes fallbackRes: Int = R.drawable.fallback2_1,
    options: ImageOptions = ImageOptions(),
) {
    // DiskCacheStrategy.ALL has Glide cache both the fetched source and its transformed result on
    // disk.
    GlideImage(
        imageModel = { url },
        modifier = modifier,
        requestBuilder = {
            Glide.with(LocalContext.current)
                .asDrawable()
            .apply(
                RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            )
        },
        imageOptions = options,
        previewPlaceholder = fallbackRes,
        loading = {
            FallbackImage(fallbackRes = fallbackRes, modifier = modifier)
        },
        failure = {
            if (!fallbackUrl.isNullOrEmpty()) {
                // This nested call leaves fallbackUrl null, so if it also fails it takes the
                // drawable branch instead of recursing again.
                NewsImage(
                    url = fallbackUrl, modifier = modifier,
                    fallbackRes = fallbackRes
                )
            } else {
                FallbackImage(fallbackRes = fallbackRes, modifier = modifier)
            }
        },
    )
}

@Composable
fun ImageWithEyebrow(
    item: ContentItem,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    crop: CloudinaryDataModel.CloudinaryCrop = CloudinaryDataModel.CloudinaryCrop.APPS_2X1,
    showPrimary: Boolean = false,
    showSecondary: Boolean = true,
    showTertiary: Boolean = true,
) {
    Box(modifier = modifier, contentAlignment = Alignment.BottomStart ) {
        // The square flag, true only when width equals height in Dp, is what getImageUrl receives
        // to choose its URL.
        ContentItemImage(
            item = item,
            height = height,
            width = width,
            cloudinaryCrop = crop,
            isSquare = (width == height)
        )
        // Drawn after the image so it sits on top of it, placed at the bottom-start corner by the
        // Box alignment; with every eyebrow flag off none is drawn.
        if (showPrimary || showSecondary || showTertiary) {
            Eyebrow(
                item = item,
                hasImage = true,
            )
        }
    }
}

@Composable
fun FallbackImage(@DrawableRes fallbackRes: Int, modifier: Modifier = Modifier){
    Image(
        painter = painterResource(fallbackRes),
        contentDescription = "",
        modifier = modifier
    )
}

@Composable
fun ContentItemImage(
    item: ContentItem,
    height: Dp,
    width: Dp,
    cloudinaryCrop: CloudinaryDataModel.CloudinaryCrop,
    modifier: Modifier = Modifier,
    isSquare: Boolean = true,
) {
    // Pixel sizes feed the URL builder, while the Dp values still size the layout below.
    val widthPx = ComposableUtils.dpToPx(width)
    val heightPx = ComposableUtils.dpToPx(height)
    val imageUrl = item.getImageUrl(isSquare)
    val imageDataModelUrl = getImageDataModelUrl(imageUrl, widthPx, heightPx, cloudinaryCrop)
    val fallbackRes = getFallbackByCloudinaryCrop(cloudinaryCrop)

    // The sized URL is tried first; the raw imageUrl serves as fallbackUrl, so a failed resized
    // request retries the unsized image before the drawable.
    NewsImage(
        url = imageDataModelUrl,
        modifier = modifier.width(width).height(height),
        fallbackRes = fallbackRes,
        fallbackUrl = imageUrl,
    )
}
