/*
 * Renders a banner module as a centered heading block with a header line and an optional
 * sub-header. BannerModuleItem decides whether anything shows at all. BannerHolderItem builds a
 * Column whose first Text takes its content from buildHeader. Tapping that header posts the
 * module's content item on the app event bus. No state is kept here; every value is read from the
 * BannerModule on each composition.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.TextStyles
import com.cylara.injection.AppModule
import com.cylara.model.modules.BannerModule
import com.cylara.ui.theme.PublicoText
import com.cylara.utils.ColorUtils

@Composable
fun BannerModuleItem(module: BannerModule) {
    // A null or empty header renders nothing, even when a label or sub-header is set.
    module.header?.takeIf { it.isNotEmpty() }?.let {
        BannerHolderItem(module)
    }
}

@Composable
private fun buildHeader(module: BannerModule): AnnotatedString {
    // The label span is styled on its own, and the header is appended without a span, so it takes
    // TextStyles.banner() from the Text. For example, label "Politics" and header "Vote" give
    // "Politics / Vote", with only "Politics / " in the label style.
    return buildAnnotatedString {
        // Get the label color
        val breakingColor = ColorUtils.getHighlightedColor(module.breaking == true)
        // Add Label and Color
        module.label?.let { text ->
            val annotatedString =
                "${text} / "
            // A breaking value of null counts as false here, so only an explicit true picks the
            // highlighted label color.
            withStyle(
                style = SpanStyle(
                    color = colorResource(
                        id = breakingColor
                    ),
                    fontSize = dimensionResource(id = R.dimen.banner_label_font_size).value.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = PublicoText,
                )
            ) {
                // The separator is part of the styled span, so it shares the label's color and
                // size.
                append(annotatedString)
            }
        }
        // Regular Header
        module.header?.let { text ->
            append(text)
        }
    }
}

@Composable
fun BannerHolderItem(
    module: BannerModule,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.banner_padding),
                vertical = (0).dp
            )
            .semantics(mergeDescendants = true) {
                // Because descendants are merged, the header and sub-header are announced to
                // accessibility services as a single heading node.
                heading()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = buildHeader(module),
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap on a banner with no item does nothing; otherwise a
                    // RouteContentItemEvent carrying that item is posted.
                    module.item?.let {
                        AppModule.eventBus
                            .post((MainActivity.RouteContentItemEvent(it)))
                    }
                },
            textAlign = TextAlign.Center,
            style = TextStyles.banner(),
        )
        // The sub-header sits below the header, spaced by top padding rather than by the Column
        // arrangement.
        module.subHeader?.let {
            Text(
                text = it,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(R.dimen.banner_subheader_top)),
                textAlign = TextAlign.Center,
                style = TextStyles.bannerSubheader(),
            )
        }
    }
}
