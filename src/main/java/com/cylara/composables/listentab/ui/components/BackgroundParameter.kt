/*
 * Supplies background drawable resource IDs to previews, one preview per ID.
 */
package com.cylara.composables.listentab.ui.components

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.cylara.R

class BackgroundParameter : PreviewParameterProvider<Int> {
    /**
     * Because this is a getter, each read builds a new sequence of the five IDs.
     */
    override val values: Sequence<Int>
        get() = sequenceOf(
            R.drawable.audio_nbc_news_now_compat_bg,
            R.drawable.audio_today_compact_bg,
            R.drawable.audio_cnbc_compact_bg,
            R.drawable.audio_msnbc_compact_bg,
            R.drawable.audio_dateline_compact_bg
        )
}
