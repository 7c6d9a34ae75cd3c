/*
 * Lays out a short-form video preview inside a ConstraintLayout. An invisible Spacer fills the
 * parent and writes its measured height into the caller-owned containerHeight state. A one-page
 * vertical pager showing the video is pinned to the bottom of that Spacer.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.cylara.model.structures.VideoInfo

@Composable
internal fun ConstraintLayoutScope.ConstraintLayoutContent(
    containerHeight: MutableIntState,
    video: VideoInfo.ShortForm
) {
    val (containerRef, footerRef) = createRefs()

    val containerModifier =
        Modifier.constrainAs(containerRef) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }.onGloballyPositioned {
            // Runs on every layout pass and stores the Spacer's height in pixels, so the state
            // follows resizes.
            containerHeight.intValue = it.size.height
        }

    Spacer(modifier = containerModifier)

    // The page count is always 1, so the pager only ever shows page 0.
    val fragmentCount = { 1 }
    val pagerState = rememberPagerState(initialPage = 0, pageCount = fragmentCount)

    VerticalPager(
        state = pagerState,
        modifier = Modifier.constrainAs(footerRef) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // The pager has no top link, so it keeps its own height and sits on the Spacer's
            // bottom edge.
            bottom.linkTo(containerRef.bottom)
        }
    ) {
        VerticalVideoPlayerPreviewOnly(video)
    }
}
