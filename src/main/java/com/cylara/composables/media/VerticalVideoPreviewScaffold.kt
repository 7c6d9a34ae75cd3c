/*
 * Public entry point: a Scaffold with no bars whose content padding comes from the given window
 * insets. That padding and the video are passed to the scaffold content.
 */
package com.cylara.composables.media

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cylara.model.structures.VideoInfo

@Composable
fun VerticalVideoPreviewScaffold(
    contentWindowInsets: WindowInsets,
    video: VideoInfo.ShortForm,
) {
    Scaffold(
        modifier = Modifier,
        contentWindowInsets = contentWindowInsets
    ) {
        VerticalVideoPreviewScaffoldContent(
            paddingValues = it,
            video = video,
        )
    }
}
