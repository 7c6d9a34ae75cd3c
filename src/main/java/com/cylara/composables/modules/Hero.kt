/*
 * Lays out a hero module with ConstraintLayout. The image, or a blank placeholder, comes first,
 * with a gradient box placed against a guideline at half the image height. The texts are chained
 * by reference: the headline to the image, the publisher to the headline and the eyebrow to the
 * publisher. Height comes from the screen width: square crops use the full width, and other
 * subtypes use half of it. Tapping anywhere hands the item to promoItemClick.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.cylara.R
import com.cylara.composables.ContentItemImage
import com.cylara.composables.Eyebrow
import com.cylara.composables.TextStyles
import com.cylara.image.CloudinaryDataModel.CloudinaryCrop
import com.cylara.model.modules.HeroModule

/**
 * The hero module: its item's image across the full width (square for SQUARE_1X1, 2:1 otherwise,
 * a shorter empty area for NO_IMAGE) with the eyebrow, publisher and headline over a gradient at its bottom.
 * A tap opens the item as promo items do.
 */
@Composable
fun HeroModuleItem(module: HeroModule) {
    // A module without an item renders nothing.
    val item = module.item ?: return
    val width = LocalConfiguration.current.screenWidthDp.dp
    val square = module.subType == HeroModule.SubType.SQUARE_1X1
    // Example: on a 400 dp wide screen, SQUARE_1X1 gives a 400 dp tall image and any other subtype
    // gives 200 dp.
    val height = if (square) width else width / 2
    val margin = dimensionResource(R.dimen.hero_vertical_margin)

    // The whole layout is the tap target. The item is passed both as the clicked entry and as a
    // one-item list, with an empty string as the third argument.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { promoItemClick(item, listOf(item), "") }
    ) {
        // There is one reference per child, and imageRef is bound in both branches, so the
        // headline has an anchor either way.
        val (imageRef, gradientRef, eyebrowRef, publisherRef, headlineRef) = createRefs()
        if (module.subType != HeroModule.SubType.NO_IMAGE) {
            ContentItemImage(
                item, height, width,
                if (square) CloudinaryCrop.APPS_1X1 else CloudinaryCrop.APPS_2X1,
                Modifier.constrainAs(imageRef, HeroSmallRootConstraints)
            )
            // The guideline lies half the image height from the top, for example 100 dp for a 200
            // dp image. It is handed with imageRef to the gradient's constraints.
            val gradientTop = createGuidelineFromTop(height / 2)
            // The gradient runs top-down from the center colour to the bottom colour.
            Box(
                Modifier
                    .constrainAs(gradientRef, HeroSmallGradientConstraints(gradientTop, imageRef))
                    .background(
                        Brush.verticalGradient(
                            listOf(colorResource(R.color.hero_gradient_bg_center), colorResource(R.color.hero_gradient_bg_bottom))
                        )
                    )
            )
        } else {
            // Without an image the texts still rest on a (shorter) image-sized area.
            Box(Modifier.constrainAs(imageRef, HeroSmallRootConstraints).size(width, height / 2))
        }
        // The eyebrow is constrained against the publisher's reference and padded by the same hero
        // margin as the other texts.
        Eyebrow(item, Modifier.constrainAs(eyebrowRef, HeroSmallPublisherConstraints(publisherRef)).padding(horizontal = margin))
        // A missing publisher shows as empty text and keeps its place in the chain. The item is
        // also passed to its constraints.
        Text(
            text = item.publisher?.text.orEmpty(),
            modifier = Modifier
                .constrainAs(publisherRef, HeroSmallHeadlineConstraints(headlineRef, margin, item))
                .padding(horizontal = margin),
            style = TextStyles.publishedLabel().copy(color = colorResource(R.color.secondary_text))
        )
        // The headline is anchored to imageRef and also gets the bottom margin, so the text stack
        // keeps space below it.
        Text(
            text = item.headline.orEmpty(),
            modifier = Modifier
                .constrainAs(headlineRef, HeroSmallImageConstraints(imageRef))
                .padding(start = margin, end = margin, bottom = margin),
            style = TextStyles.headline1().copy(color = colorResource(R.color.secondary_text))
        )
    }
}
