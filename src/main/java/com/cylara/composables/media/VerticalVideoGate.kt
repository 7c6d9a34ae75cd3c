/*
 * Renders a locked short-form video: a blurred 9:16 thumbnail fills the space, a gradient card on
 * top asks the viewer to subscribe or sign in, and the title sits in a dark band along the bottom.
 * GatedVerticalVideo builds this layering and turns the card's two callbacks into
 * BaseProfileFragment.Subscriptions events posted on AppModule.eventBus, each carrying the video
 * id and the FreeToSubscribed flow value. VerticalVideoGate and its header take their texts from
 * LocalSubscriptionInfo when it is non-null, else from string resources. No state is held; every
 * value is read again from arguments, resources and the composition local on each recomposition.
 */
package com.cylara.composables.media

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Bullet
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.cylara.R
import com.cylara.composables.NewsImage
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.VerticalVideoGateTestTags
import com.cylara.composables.logos.BrareLiaLogoWhite
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule
import com.cylara.model.structures.VideoInfo
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.Blue30
import com.cylara.ui.theme.Blue70
import kotlin.math.cos
import kotlin.math.sin

/**
 * The first stop is below 0 and the last is below 1, so colors are clamped past both ends: the
 * area before 0 shows the first color's blend and the part after 0.6977 stays solid Blue70.
 */
private val GRADIENT_COLORS = arrayOf(
    -0.255f to Color(0xFF30519C),
    0.6977f to Blue70
)
/**
 * One circular bullet is shared by every value-prop row; its sizes are in em, so the dot and its
 * gap grow with the row's font size.
 */
private val BULLET = Bullet(CircleShape, 0.3.em, 0.3.em, 0.55.em)

// Fills the bounds with a rounded linear gradient running at 108.15 degrees through the center.
private fun DrawScope.drawGradientBackground() {
    // 108.15 degrees gives cos of about -0.3115 and sin of about 0.9502, so the direction runs
    // down and slightly to the left.
    val angle = Math.toRadians(108.15)
    val vector = Offset(cos(angle).toFloat(), sin(angle).toFloat())
    // Each axis is scaled by its own dimension, so the drawn angle follows the card's aspect
    // ratio. For a 300x500 card centered at (150, 250), start is about (243.4, -225.1) and end
    // about (56.6, 725.1). The gradient line is therefore longer than the card, and only the
    // middle of the color ramp lands inside it.
    val start = Offset(
        center.x - vector.x * size.width,
        center.y - vector.y * size.height
    )
    val end = Offset(
        center.x + vector.x * size.width,
        center.y + vector.y * size.height
    )

    // The spread operator turns the stop array into vararg color stops.
    val gradientBrush = Brush.linearGradient(
        colorStops = *GRADIENT_COLORS,
        start = start,
        end = end
    )

    // With no topLeft or size given, the rect covers the whole draw area; the 4dp corners match
    // the RoundedCornerShape used for the card's background.
    drawRoundRect(
        gradientBrush,
        cornerRadius = CornerRadius(4.dp.toPx())
    )
}

/**
 * Lays out a gated vertical video. A hidden spacer fixes the 9:16 size, and a Box stacks the
 * blurred thumbnail, the gate card and the title in drawing order. Both card callbacks post a
 * Subscriptions event for this video; sign-in also sets the SignIn route.
 */
@Composable
fun GatedVerticalVideo(videoInfo: VideoInfo.ShortForm, canSignIn: Boolean, modifier: Modifier = Modifier) {
    ConstraintLayout(modifier = modifier) {
        // The sizer carries the ratio, and the container copies its horizontal span.
        val (sizer, container) = createRefs()
        // Invisible spacer that gives the layout a 9:16 size
        Spacer(
            modifier = Modifier.constrainAs(sizer) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)

                // Width follows the parent, and height comes from it at 9:16: 360dp wide gives
                // 640dp tall.
                width = Dimension.fillToConstraints
                height = Dimension.ratio("9:16")
            }
        )
        Box(
            modifier = Modifier
                .testTag("gated-vertical-video-container")
                .constrainAs(container) {
                    // Only horizontal links are set; height = matchParent gives the container the
                    // layout's full height.
                    linkTo(start = sizer.start, end = sizer.end)

                    width = Dimension.fillToConstraints
                    height = Dimension.matchParent
                }
        ) {

            // A null thumbnail becomes an empty URL, which is passed on to NewsImage unchanged.
            // The 9:16 aspect ratio keeps the image in proportion inside the container.
            VerticalVideoThumbnail(
                videoInfo.thumbnail ?: "",
                modifier = Modifier
                    .aspectRatio(9f / 16f)
                    .align(Alignment.Center)
                    .blur(8.dp)
            )

            // Large layouts get 32dp of padding around the card, others 24dp.
            val isLargeLayout = booleanResource(R.bool.isLargeLayout)
            val padding = if (isLargeLayout) 32.dp else 24.dp
            val shape = RoundedCornerShape(4.dp)
            val shadowColor = Color.Black.copy(alpha = 0.3f)

            // Both callbacks post the same event type with the same flow and video id. Only the
            // sign-in one sets route, naming the SignIn screen.
            VerticalVideoGate(
                onSubscribeClick = {
                    AppModule.eventBus.post(
                        BaseProfileFragment.Subscriptions(
                            flow = SubscriptionFlow.FreeToSubscribed.value,
                            videoId = videoInfo.id
                        )
                    )
                },
                onSignInClick = {
                    AppModule.eventBus.post(
                        BaseProfileFragment.Subscriptions(
                            route = SubscriptionScreen.SignIn.route,
                            flow = SubscriptionFlow.FreeToSubscribed.value,
                            videoId = videoInfo.id
                        )
                    )
                },
                canSignIn = canSignIn,
                modifier = Modifier
                    .padding(padding)
                    .widthIn(max = 500.dp)
                    .align(Alignment.Center)
                    .dropShadow(
                        shape = shape,
                        color = shadowColor,
                        blur = 70.dp,
                        offset = DpOffset(x = 0.dp, y = 4.dp),
                        spread = 0.dp
                    )
            )

            // Placed last in the Box, the title band draws above the thumbnail and the card
            // wherever they overlap.
            VerticalVideoTitle(videoInfo.title ?: "", Modifier.align(Alignment.BottomEnd))
        }
    }
}

/**
 * Draws the subscribe card: a logo, the header with value props, and a primary button. When
 * canSignIn is true, an "already subscribed" row with a sign-in button follows. The caller owns
 * the click handling through the two callbacks.
 */
@Composable
fun VerticalVideoGate(
    onSubscribeClick: () -> Unit,
    onSignInClick: () -> Unit,
    canSignIn: Boolean,
    modifier: Modifier = Modifier
) {

    // The background paints solid Blue70 under the drawBehind gradient, so the card still shows a
    // color if the gradient leaves any area uncovered.
    Box(
        modifier = modifier
            .background(
                color = Blue70,
                shape = RoundedCornerShape(4.dp)
            )
            .testTag("vertical-video-gate")
            .drawBehind { drawGradientBackground() }
    ) {
        // The 24dp padding sits inside the gradient, so the content never touches the rounded
        // edge.
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                imageVector = BrareLiaLogoWhite,
                contentDescription = "Example Media Logo",
                modifier = Modifier
                    .testTag("vertical-video-gate-logo")
                    .widthIn(max = 122.dp)
            )

            VerticalVideoGateHeader(Modifier.fillMaxWidth().testTag("vertical-video-gate-header"))

            val info = LocalSubscriptionInfo.current
            // A null LocalSubscriptionInfo or a null action field falls back to the bundled
            // string.
            val action = info?.verticalVideoGateAction ?: stringResource(R.string.vertical_video_gate_action)

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                PrimaryButton(
                    text = action,
                    onClick = onSubscribeClick,
                    modifier = Modifier.fillMaxWidth().testTag("vertical-video-gate-primary-button")
                )

                // When canSignIn is false the row is skipped entirely, so onSignInClick can never
                // fire.
                if (canSignIn) {
                    // One style is shared by the label and the button, so both texts match in
                    // weight and spacing.
                    val style = TextStyles.tertiaryText(false).copy(
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.15.sp
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth().testTag("vertical-video-gate-sign-in-container"),
                        horizontalArrangement = Arrangement.spacedBy(2.dp,Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringResource(R.string.vertical_video_gate_already_subscribed),
                            color = Color.White,
                            style = style
                        )

                        TextButton(
                            stringResource(R.string.vertical_video_gate_sign_in_text),
                            modifier = Modifier.testTag("vertical-video-gate-sign-in-container-sign-in-button"),
                            style = style,
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = Blue30,
                            ),
                            onClick = onSignInClick
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the title in white over a band that fades from transparent to black. This keeps it
 * readable above the blurred thumbnail.
 */
@Composable
private fun VerticalVideoTitle(title: String, modifier: Modifier = Modifier) {
    // The fade is transparent at the top, fully black from 40% of the band's height, and solid to
    // the bottom. The 40dp vertical padding makes the band tall enough for the fade to show above
    // the text.
    Box(
        modifier = modifier
            .testTag("gated-vertical-video-title")
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    0f to Color.Transparent,
                    0.40f to Color.Black,
                    1f to Color.Black
                )
            )
            .padding(horizontal = 20.dp, vertical = 40.dp)
    ) {
        Text(
            title,
            color = Color.White,
            style = TextStyles.videoLabel()
        )
    }
}

/**
 * Builds the centered header and the bulleted value props. Each text comes from
 * LocalSubscriptionInfo when present, else from resources.
 */
@Composable
private fun VerticalVideoGateHeader(modifier: Modifier = Modifier) {
    val info = LocalSubscriptionInfo.current
    val header = info?.verticalVideoGateHeader ?: stringResource(R.string.vertical_video_gate_header)
    // The fallback applies only when the list is null. A non-null list replaces all three resource
    // strings, and an empty list shows no rows.
    val valueProps = info?.valueProps ?: listOf(
        stringResource(R.string.vertical_video_gate_value_props_1),
        stringResource(R.string.vertical_video_gate_value_props_2),
        stringResource(R.string.vertical_video_gate_value_props_3)
    )

    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        Text(
            text = header,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            style = TextStyles.verticalVideoGateHeader()
        )

        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp),
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        ) {

            // The index feeds the test tag, so each row can be found by its position.
            valueProps.forEachIndexed { index, prop ->
                val bulletString = buildAnnotatedString {
                    append(prop)
                    // The bullet covers the whole prop, from 0 to the built length, and is
                    // indented 18sp.
                    addBullet(BULLET, 18.sp, 0, length)
                }
                Text(
                    text = bulletString,
                    style = TextStyles.verticalVideoGateValueProp(false),
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .testTag(VerticalVideoGateTestTags.verticalVideoGateValueProp(index)),
                )
            }
        }
    }
}

/**
 * Wraps NewsImage with the thumbnail test tag and passes a 9:16 dark drawable as fallbackRes.
 */
@Composable
private fun VerticalVideoThumbnail(imageUrl: String, modifier: Modifier = Modifier) {
    NewsImage(
        imageUrl,
        modifier.testTag("gated-vertical-video-thumbnail"),
        fallbackRes = R.drawable.dark_fallback9_16
    )
}
