/*
 * Draws a stream-state icon followed, if asked, by a small four-bar BarsView. LiveStreamBadge and
 * LiveStreamNotAvailableBadge pick the icon and a localized accessibility label, then delegate to
 * StreamBadge. StreamBadge places both in a vertically centered Row.
 */
package com.cylara.composables.audiostreams.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.BarsView

@Composable
fun LiveStreamBadge(showSoundBar: Boolean, modifier: Modifier = Modifier) {
    StreamBadge(R.drawable.stream_state_live, modifier, showSoundBar = showSoundBar, contentDescription = stringResource(R.string.accessibility_label_listen_live_stream))
}

@Composable
fun LiveStreamNotAvailableBadge(modifier: Modifier = Modifier) {
    // The unavailable badge never shows the bars, whatever the caller wants.
    StreamBadge(R.drawable.stream_state_not_available, modifier, showSoundBar = false, contentDescription = stringResource(R.string.accessibility_label_listen_live_unavailable_stream),)
}

@Composable
fun StreamBadge(@DrawableRes iconRes: Int, modifier: Modifier = Modifier, contentDescription:String? = null, showSoundBar: Boolean) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = contentDescription
        )
        // The bars are left out of composition rather than hidden, so the row then holds only the
        // icon and spacedBy adds no 7dp gap.
        if (showSoundBar) SoundBar()
    }
}

@Composable
private fun SoundBar(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Four 3dp-wide bars with 3dp gaps span 4*3 + 3*3 = 21dp across and 9dp high.
        BarsView(count = 4, size = DpSize(3.dp, 9.dp), spacing = 3.dp)
    }
}
