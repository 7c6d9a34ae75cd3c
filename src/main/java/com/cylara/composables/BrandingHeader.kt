/*
 * Draws a module header that shows either a remote logo image or a text title, both above a
 * decorative bar. BrandingHeader is the entry point: it picks the logo URL for the current theme,
 * works out the color and the accessibility text, and then calls the logo or the text composable.
 * Both of those wrap their content in a Column that merges descendant semantics under one
 * description. Both start with HeaderDecoration, and HeaderType supplies the padding, logo height
 * and text size resources.
 */
package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.model.structures.BrandingData
import com.cylara.views.BrandingClickListener
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Renders the logo variant. It builds a sized image URL from the screen width and the header's
 * logo height, then loads it with Glide. Tapping the image hands the branding data to a
 * BrandingClickListener.
 */
@Composable
fun BrandingHeaderWithLogo(
    url: String,
    data: BrandingData?,
    color: Color,
    type: HeaderType,
    modifier: Modifier = Modifier,
    contentDescription: String = ""
) {
    // Screen width in dp from the current configuration, converted by ComposableUtils.dpToPx,
    // becomes the width bound for the requested image.
    val screenWidth = ComposableUtils.dpToPx(
        Dp(
            LocalConfiguration.current.screenWidthDp.toFloat()
        )
    )
    val height = ComposableUtils.dpToPx(
        dimensionResource(id = type.params.logoHeightResId)
    )
    // The URL is requested at about the pixel size it will be drawn at, with scale-to-fit and
    // full-size crop modes, so the width and the logo height both limit the fetched image.
    val logo = ImageDataModel(url).buildUrl(
        screenWidth,
        height,
        AIMSDataModel.AIMSMode.SCALE_TO_FIT,
        CloudinaryDataModel.CloudinaryCrop.FULL_SIZE
    )

    // Merging descendants makes accessibility services read the whole header as one node with the
    // combined description.
    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
            }
            .padding(
                bottom = dimensionResource(
                    id = type.params.bottomPaddingResId
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeaderDecoration(color, type)

        // The gap is the type's top padding plus a logo-specific margin. The text variant uses
        // only the top padding.
        Spacer(
            modifier = Modifier.height(
                dimensionResource(id = type.params.topPaddingResId) +
                        dimensionResource(R.dimen.module_header_logo_margin_top)
            )
        )

        // This painter is used only as previewPlaceholder, which shows in Compose previews, not as
        // a runtime placeholder.
        val painter = R.drawable.nbc_news_logo_on_light
        // The fixed logo height comes before fillMaxHeight, so the image keeps that height, and
        // FillHeight scales the logo to it. The click builds a listener from the nullable branding
        // data and calls onClick with a null view.
        GlideImage(
            imageModel = { logo },
            modifier = Modifier
                .semantics(mergeDescendants = false) {}
                .height(dimensionResource(id = type.params.logoHeightResId))
                .fillMaxHeight()
                .clickable(onClick = { BrandingClickListener(data).onClick(null) }),
            imageOptions = ImageOptions(contentScale = ContentScale.FillHeight),
            previewPlaceholder = painter
        )

        Spacer(
            modifier = Modifier
                .height(dimensionResource(R.dimen.module_header_logo_margin_bottom))
        )
    }
}

/**
 * Renders the text variant. It draws the decoration, then a row with an optional blinking dot and
 * the header text, styled at the size the header type gives.
 */
@Composable
fun BrandingHeaderWithText(
    header: String,
    color: Color,
    modifier: Modifier = Modifier,
    contentDescription: String = "",
    highlighted: Boolean,
    type: HeaderType
) {
    Column(
        modifier = modifier
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
            }
            .padding(
                bottom = dimensionResource(
                    id = type.params.bottomPaddingResId
                )
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HeaderDecoration(color, type)

        Row(
            modifier = Modifier.padding(
                top = dimensionResource(
                    id = type.params.topPaddingResId
                )
            ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // Highlighted headers get an 8dp blinking dot, separated from the text by 6dp.
            if (highlighted) {
                BlinkingDot(
                    modifier = Modifier.padding(end = 6.dp),
                    size = 8.dp,
                    color = colorResource(id = R.color.highlighted)
                )
            }

            // The dimension's raw dp number is reused as an sp size, so a 20dp resource gives
            // 20.sp. Line height matches the font size to keep the row tight.
            val textSize = dimensionResource(id = type.params.textSizeResId).value
            Text(
                text = header,
                style = TextStyles
                    .brandingHeader()
                    .copy(
                        fontSize = textSize.sp,
                        letterSpacing = 0.sp,
                        lineHeight = textSize.sp
                    ),
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Draws a colored accent bar for primary headers, followed by a neutral line that fills the
 * remaining width. In dark theme it returns early and draws nothing.
 */
@Composable
fun HeaderDecoration(color: Color, headerType: HeaderType) {
    // The decoration is only drawn in light theme
    if (isSystemInDarkTheme()) {
        return
    }

    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Only PRIMARY headers get the accent bar in the given color. Every other type shows just
        // the secondary line.
        if (headerType == HeaderType.PRIMARY) {
            Box(
                modifier = Modifier
                    .width(dimensionResource(id = R.dimen.header_decoration_primary_width))
                    .height(dimensionResource(id = R.dimen.header_decoration_primary_height))
                    .background(color = color)
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(dimensionResource(id = R.dimen.header_decoration_secondary_height))
                .background(color = colorResource(id = R.color.header_decoration_secondary))
        )
    }
}

/**
 * Chooses between a logo and a text header. A non-empty logo URL always wins, and if there is
 * neither a logo nor a header string, nothing is composed.
 */
@Composable
fun BrandingHeader(
    header: String?,
    data: BrandingData?,
    type: HeaderType,
    modifier: Modifier = Modifier,
    color: Color? = null,
    usePositiveLogo: Boolean = !isSystemInDarkTheme(),
    highlighted: Boolean = false
) {
    // The positive logo is used by default in light theme and the negative one in dark theme,
    // unless the caller overrides usePositiveLogo.
    val logo = if (usePositiveLogo) {
        data?.positiveLogo?.getLogoUrl()
    } else {
        data?.negativeLogo?.getLogoUrl()
    }
    // A caller-supplied color takes priority. Otherwise the primary decoration color resource is
    // used.
    val headerColor = color
        ?: colorResource(id = R.color.header_decoration_primary)

    val label = stringResource(R.string.accessibility_label_header)
    // The branding data's own accessibility label takes priority over the visible header text. For
    // example, a label "Header" and "Sports" combine into "Header Sports".
    val accessibilityLabel = data?.accessibilityLabel ?: header.orEmpty()
    val description = "$label $accessibilityLabel"

    if (logo.isNullOrEmpty()) {
        // Returning here leaves the slot empty, so callers must not rely on the header always
        // taking space.
        if (header.isNullOrEmpty()) {
            return
        }

        BrandingHeaderWithText(
            header = header,
            modifier = modifier,
            color = headerColor,
            contentDescription = description,
            highlighted = highlighted,
            type = type
        )
    } else {
        BrandingHeaderWithLogo(
            url = logo,
            data = data,
            color = headerColor,
            type = type,
            modifier = modifier,
            contentDescription = description
        )
    }
}
