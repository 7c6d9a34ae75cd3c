/*
 * Wraps the preview in a Surface padded by the scaffold padding plus the system-bar bottom inset.
 * It creates the remembered height state and hands it, with the video, to ConstraintLayoutContent.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayout
import com.cylara.model.structures.VideoInfo

@Composable
internal fun VerticalVideoPreviewScaffoldContent(
    paddingValues: PaddingValues,
    video: VideoInfo.ShortForm
) {
    // This is read from the current system-bar insets on each composition and added after
    // paddingValues.
    val bottomPadding = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding()

    Surface(
        modifier = Modifier
            .padding(paddingValues)
            .padding(bottom = bottomPadding)
            .fillMaxSize()
    ) {
        // Starts at 0 until the Spacer is first positioned. It is remembered, so the measured
        // height survives recomposition.
        val containerHeight = remember { mutableIntStateOf(0) }

        ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
            ConstraintLayoutContent(
                containerHeight = containerHeight,
                video = video,
            )
        }
    }
}
