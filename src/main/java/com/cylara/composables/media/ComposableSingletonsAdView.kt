/*
 * Renders AdView as a preview with stub inputs, kept by remember so recompositions reuse the same
 * instances. A ConstraintLayout sizes a blue-bordered box to the parent. Inside it, an empty green
 * 9:16 frame and a red-bordered AdView are centered on top of each other, so the outlines show
 * where the ad draws relative to a portrait video area.
 */
package com.cylara.composables.media

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.analytics.MediaScreen
import com.cylara.model.structures.Video
import com.cylara.model.structures.VideoInfo

val adViewPreview: @Composable () -> Unit = {
    val shortFormVideoInfo = remember {
        VideoInfo.ShortForm(
            null, 0, null, null, 0, null,
            emptyMap(), HashMap(), HashMap(), HashMap(),
            "ad", null, null, null, false, null, null, null, null, null, null, null,
            emptyMap(), null, null, null, false, Video.SubType.CLIP
        )
    }
    val analytics = remember {
        // Fixed progress, player name and screen values give AdView an analytics object without a
        // real player.
        object : MediaPlayerAnalytics {
            override val progress = 0L
            override val playerName = "Exoplayer"
            override val mediaScreen = MediaScreen.FULL
        }
    }
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
    ) {
        val (sizer, content) = createRefs()

        // centerTo links all four sides to the parent, so fillToConstraints makes this spacer as
        // wide as the parent.
        Spacer(Modifier.constrainAs(sizer) {
            centerTo(parent)
            width = Dimension.fillToConstraints
        })

        Box(
            modifier = Modifier
                .constrainAs(content) {
                    // Linked to the spacer's edges, the box takes the parent's width.
                    linkTo(sizer.start, sizer.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.matchParent
                }
                .border(1.dp, Color.Blue),
            contentAlignment = Alignment.Center
        ) {
            // aspectRatio picks the largest 9:16 size that fits: in a 360x800 box the width stays
            // 360 and the height becomes 640.
            Box(modifier = Modifier.align(Alignment.Center).aspectRatio(9f/16f).border(1.dp, Color.Green), contentAlignment = Alignment.TopStart) {

            }

            // Declared after the green frame, AdView is drawn over it.
            AdView(
                shortFormVideoInfo,
                false,
                "Preview: Ad Playing",
                Modifier
                    .fillMaxSize()
                    .border(1.dp, Color.Red),
                analytics,
            ) {}
        }
    }
}
