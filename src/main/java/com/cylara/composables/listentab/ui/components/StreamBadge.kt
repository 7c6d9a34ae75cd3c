/*
 * Renders a listen-live stream status badge: an icon with a spoken description, optionally
 * followed by animated sound bars. The two public wrappers choose the live or unavailable icon and
 * string, then delegate to StreamBadge, which lays them out in a row. The unavailable variant
 * always passes animated as false, so it never shows bars.
 */
package com.cylara.composables.listentab.ui.components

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
fun LiveStreamBadge(
    animated: Boolean,
    modifier: Modifier = Modifier
) {
    StreamBadge(
        iconRes = R.drawable.stream_state_live,
        modifier = modifier,
        contentDescription = stringResource(R.string.accessibility_label_listen_live_stream),
        animated = animated,
    )
}

@Composable
fun LiveStreamNotAvailableBadge(
    modifier: Modifier = Modifier
) {
    StreamBadge(
        iconRes = R.drawable.stream_state_not_available,
        modifier = modifier,
        contentDescription = stringResource(R.string.accessibility_label_listen_live_unavailable_stream),
        animated = false,
    )
}

/**
 * A null contentDescription leaves the icon without a spoken label, while both wrappers always
 * pass a string resource.
 */
@Composable
fun StreamBadge(
    @DrawableRes iconRes: Int,
    modifier: Modifier = Modifier,
    contentDescription: String?= null,
    animated: Boolean
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = contentDescription
        )
        // The bars are added only when animated is true, so the row holds just the icon otherwise.
        if (animated) {
            SoundBar()
        }
    }
}

@Composable
private fun SoundBar(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        BarsView(
            count = 4,
            size = DpSize(3.dp, 9.dp),
            spacing = 3.dp
        )
    }
}
