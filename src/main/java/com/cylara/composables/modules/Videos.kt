/*
 * Renders a horizontally scrolling row of video tiles for a VideosModule, under a branding header.
 * VideosModuleItem works out which visible tile sits closest to the row's center and passes that
 * as isSelected to each VideosItemHolderItem. VideosItemHolderItem lays out the image, gradient,
 * timestamp, headline and eyebrow in a ConstraintLayout. It applies videoTransformation so the
 * centered tile is opaque and full size while the others fade and shrink. Tapping a tile posts a
 * playlist event on the app event bus with the module header, the full video list and the tapped
 * index.
 */
package com.cylara.composables.modules

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.Visibility
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstrainScope
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.composables.BrandingHeader
import com.cylara.composables.ContentItemImage
import com.cylara.composables.HeaderType
import com.cylara.composables.MediaEyebrow
import com.cylara.model.structures.accessibilityType
import com.cylara.image.CloudinaryDataModel
import com.cylara.injection.AppModule
import com.cylara.model.modules.VideosModule
import com.cylara.model.structures.Video
import com.cylara.ui.theme.FoundersGroteskCondensed
import com.cylara.ui.theme.FoundersGroteskMono
import com.cylara.utils.DateUtils

/**
 * Draws one fixed-size video tile; isSelected drives the fade and scale animation, and
 * scalingFactor is how much an unselected tile shrinks, so 0.1 gives 0.9 of full size.
 */
@Composable
fun VideosItemHolderItem(
    video: Video, isSelected: Boolean,
    modifier: Modifier = Modifier, scalingFactor: Float = 0.8f
) {
    // The timestamp stays empty for live videos and whenever showTimestamp is null or false; only
    // an explicit true shows the relative date.
    val timeStamp =
        if (video.isLive() || video.showTimestamp != true) ""
        else DateUtils.getRelativeDateString(video.published, video.isUpdated)
    val tilePadding = dimensionResource(R.dimen.tile_videos_padding_side)
    val gradientHeight = dimensionResource(R.dimen.gradient_space_height)
    val smallTileWidth = dimensionResource(R.dimen.tile_videos_width)
    val smallTileHeight = dimensionResource(R.dimen.tile_videos_height)
    // The transformation comes before size and padding, and the scale modifier changes only how
    // the tile is drawn, so an unselected tile shrinks visually without changing its layout slot
    // or moving its neighbours.
    val sizeModifier = modifier
        .videoTransformation(isSelected, scale = scalingFactor)
        .size(smallTileWidth, smallTileHeight)
        .padding(start = 0.dp, end = tilePadding, top = tilePadding, bottom = tilePadding)
    ConstraintLayout(modifier = sizeModifier) {
        // These references link the children's constraint helpers; the gradient is placed against
        // the subheadline and the overlay against the gradient, so each reference must be bound by
        // constrainAs below.
        val (subHeadLine, headLine, belowHeadline, gradient, image, backgroundOverlay) = createRefs()
        /*Image*/
        ContentItemImage(video, height = smallTileHeight, width = smallTileWidth,
            CloudinaryDataModel.CloudinaryCrop.APPS_2X3,
            modifier = Modifier.constrainAs(image) { videoImageConstraint() })
        /*Gradient*/
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(gradient) { videoGradientConstraint(subHeadLine, gradientHeight) }
        )
        /*BackgroundOverlay*/
        Box(modifier = Modifier
            .fillMaxWidth()
            .constrainAs(backgroundOverlay) { videoOverlayConstraint(gradient) }
            .background(
                brush = Brush.verticalGradient(

                    colors = listOf(
                        colorResource(
                            id = R.color.tile_gradient_start
                        ),
                        colorResource(
                            id = R.color.tile_gradient_end
                        ),
                    ), startY = 0f

                )
            )
        )
        /*SubHeadline*/
        Text(
            text = timeStamp, color = colorResource(id = R.color.secondary_text),
            modifier = Modifier.constrainAs(subHeadLine) {
                // The timestamp text is passed along with the headline reference, so its placement
                // can depend on whether the string is empty.
                videoTimestampConstraint(headLine, timeStamp)
            },
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FoundersGroteskMono, style = LocalTextStyle.current.copy(
                platformStyle = PlatformTextStyle(includeFontPadding = true)
            )
        )
        /*Headline*/
        val headText = video.headline ?: ""
        // The type prefix and the headline are joined with no separator, so the label reads
        // exactly as the two strings run together.
        val accessibility = video.accessibilityType + headText
        Text(
            text = headText,
            color = colorResource(id = R.color.secondary_text),
            modifier = Modifier
                .constrainAs(headLine) {
                    videoHeadlineConstraint(
                        image, belowHeadline
                    )
                }
                .semantics(mergeDescendants = false) {
                    // The headline's own semantics are not merged, so this label stays separate
                    // from its descendants; the tile wrapper in VideosModuleItem merges its own
                    // semantics.
                    videoAccessibilityLabel(accessesLabel = accessibility)
                },
            fontSize = 24.sp, fontWeight = FontWeight.SemiBold,
            fontFamily = FoundersGroteskCondensed
        )
        /*Below HeadLine*/
        MediaEyebrow(video,
            modifier = Modifier.constrainAs(belowHeadline) {
                videoEyebrowConstraint(image)
            }
        )
    }
}

/**
 * Highlighted item has alpha of 1f, rest items have alpha of 0.6f
 * Unhighlighted tiles scale to 1f - scale
 * Don't need these transitions for tablets
 */
@Composable
private fun Modifier.videoTransformation(
    isSelected: Boolean, isBigTablet: Boolean = booleanResource(R.bool.isLargeLayout),
    scale: Float = 0.8f
): Modifier = if (!isBigTablet) {
    // A single transition on isSelected drives both alpha and scale, so the two animations start
    // and reverse together whenever selection changes.
    val transition = updateTransition(targetState = isSelected, label = "selected item")
    val alpha by transition.animateFloat(transitionSpec = {
        videoAlphaSpec()
    }, label = "alpha") { if (it) 1f else 0.6f }
    // Inside the target lambda, scale refers to the function parameter, so a selected tile goes to
    // 1f and an unselected one to 1f minus that value.
    val scale by transition.animateFloat(transitionSpec = {
        videoScaleSpec()
    }, label = "scale") { if (it) 1f else 1f - scale }
    this
        .alpha(alpha)
        .scale(scale)
} else this

/**
 * Builds the module: header, then a snapping row of tiles whose selection follows the scroll
 * position.
 */
@Composable
fun VideosModuleItem(
    module: VideosModule
) {
    // Null entries are dropped and a null list becomes empty, so indices used for keys, labels and
    // events all refer to this filtered list.
    val videosList = module.videos?.filterNotNull() ?: emptyList()
    val header = module.header ?: ""
    Column(
        modifier = Modifier
            .semantics(mergeDescendants = true) {
                // The whole column is announced as one merged heading node.
                heading()
            }
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        val screenPadding = dimensionResource(R.dimen.gutter)
        BrandingHeader(
            modifier = Modifier.padding(horizontal = screenPadding),
            header = module.header,
            data = module.brandingData,
            type = HeaderType.PRIMARY
        )
        // Twice the item spacing divided by the tile width gives a plain Float ratio; with an 8dp
        // spacing and a 160dp width, 16 / 160 = 0.1, so unselected tiles scale to 0.9.
        val itemSpacing = 2 * dimensionResource(R.dimen.tile_videos_item_spacing)
        val width = dimensionResource(R.dimen.tile_videos_width)
        val scalingFactor = itemSpacing / width
        val shortcutTop = dimensionResource(R.dimen.shortcut_item_padding)
        val lazyRowState = rememberLazyListState()
        // Index of the visible item whose center is closest to the viewport center
        val lastSelected: State<Int> = remember {
            // derivedStateOf reruns on every scroll change but notifies readers only when the
            // chosen index changes, so tiles recompose only when selection moves.
            derivedStateOf {
                val layoutInfo = lazyRowState.layoutInfo
                val visibleItemsInfo = layoutInfo.visibleItemsInfo
                // For a viewport from 0 to 1000, the center is 500; an item at offset 300 with
                // size 300 has center 450, giving a distance of 50. The smallest distance wins,
                // and an empty visible list falls back to index 0.
                val listCenter = (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2
                visibleItemsInfo.minByOrNull { item ->
                    val itemCenter = item.offset + item.size / 2
                    kotlin.math.abs(itemCenter - listCenter)
                }?.index
                    ?: 0
            }
        }
        // Clicks post a route event instead of navigating here; because the tapped index is always
        // below the list size, the modulo leaves it unchanged.
        val topWidgetSelected: (Int) -> Unit = { index ->
            AppModule.eventBus.post(
                MainActivity.RoutePlaylistEvent(
                    header,
                    videosList,
                    index % videosList.size
                )
            )
        }
        val modifier = Modifier
            .padding(top = shortcutTop, bottom = screenPadding)
        // The snap fling behavior shares lazyRowState, so a fling settles on an item boundary and
        // the center-based selection above lands on a whole tile.
        LazyRow(modifier = modifier, state = lazyRowState,
            contentPadding = PaddingValues(horizontal = screenPadding),
            flingBehavior = rememberSnapFlingBehavior(lazyListState = lazyRowState),
            content = {
            itemsIndexed(
                videosList,
                key = { index, item ->
                    if (item.id != null) item.id + "-" + index else index
                }
            ) { index, item ->
                VideosItemHolderItem(
                    video = item,
                    isSelected = index == lastSelected.value,
                    modifier = Modifier
                        .semantics(mergeDescendants = true) {
                            videoAccessibility(
                                accessesLabel = StringBuilder().apply {
                                    // The position is one-based, so index 2 in a list of 10 is
                                    // read as "go to 3 of 10" followed by the headline, or nothing
                                    // if the headline is null.
                                    append("go to ${index + 1} of ${videosList.size} ${item.headline ?: ""}")
                                }.toString()
                            )
                        }
                        .clickable {
                            topWidgetSelected.invoke(index)
                        }, scalingFactor
                )
            }
        })
    }
}

/* Placement of the parts of a video tile. */
private fun ConstrainScope.videoImageConstraint() {
    top.linkTo(parent.top)
    start.linkTo(parent.start)
}

private fun ConstrainScope.videoGradientConstraint(subHeadLine: ConstrainedLayoutReference, gradientHeight: Dp) {
    bottom.linkTo(subHeadLine.top)
    height = Dimension.value(gradientHeight)
}

private fun ConstrainScope.videoOverlayConstraint(gradient: ConstrainedLayoutReference) {
    top.linkTo(gradient.top)
    bottom.linkTo(parent.bottom)
    height = Dimension.fillToConstraints
}

/** The timestamp sits above the headline; an empty one takes no room. */
private fun ConstrainScope.videoTimestampConstraint(headLine: ConstrainedLayoutReference, timeStamp: String) {
    bottom.linkTo(headLine.top)
    start.linkTo(headLine.start)
    if (timeStamp.isEmpty()) visibility = Visibility.Gone
}

private fun ConstrainScope.videoHeadlineConstraint(image: ConstrainedLayoutReference, belowHeadline: ConstrainedLayoutReference) {
    start.linkTo(image.start)
    end.linkTo(image.end)
    bottom.linkTo(belowHeadline.top)
    width = Dimension.fillToConstraints
}

private fun ConstrainScope.videoEyebrowConstraint(image: ConstrainedLayoutReference) {
    bottom.linkTo(image.bottom)
    start.linkTo(image.start)
}

private fun SemanticsPropertyReceiver.videoAccessibilityLabel(accessesLabel: String) {
    contentDescription = accessesLabel
}

private fun SemanticsPropertyReceiver.videoAccessibility(accessesLabel: String) {
    contentDescription = accessesLabel
}

private fun <S> Transition.Segment<S>.videoAlphaSpec(): FiniteAnimationSpec<Float> = tween(300)

private fun <S> Transition.Segment<S>.videoScaleSpec(): FiniteAnimationSpec<Float> = tween(300)
