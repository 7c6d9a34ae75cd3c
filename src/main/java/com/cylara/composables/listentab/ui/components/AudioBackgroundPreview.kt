/*
 * Shows each listen-tab background drawable in a full-size preview, with BackgroundParameter
 * supplying the resource IDs.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter

/**
 * Tooling renders a separate preview for every ID in the provider's sequence.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewAudioBackground(@PreviewParameter(BackgroundParameter::class) resId: Int) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // FillWidth scales the image to the box width, so a tall image can be cropped vertically.
        Image(
            painter = painterResource(resId),
            contentDescription = null,
            contentScale = ContentScale.FillWidth,
            modifier = Modifier.fillMaxSize()
        )
    }
}
