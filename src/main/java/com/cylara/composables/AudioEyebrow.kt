package com.cylara.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cylara.utils.DateUtils

/**
 * The listen eyebrow of an audio item: a play icon and the running time on a coloured chip. The
 * time is left out when the duration is unknown.
 */
@Composable
fun AudioEyebrow(
    mediaDurationInSeconds: Long?,
    modifier: Modifier = Modifier,
    audioIcon: Color,
    audioEyebrowBackground: Color,
) {
    Row(
        modifier = modifier
            .background(audioEyebrowBackground)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = "Listen",
            modifier = Modifier.size(14.dp),
            tint = audioIcon
        )
        mediaDurationInSeconds?.let {
            Text(
                text = DateUtils.convertSecondsToHHMMSS(it.toInt()),
                modifier = Modifier.padding(start = 4.dp),
                color = audioIcon,
                style = TextStyles.eyebrowtText()
            )
        }
    }
}
