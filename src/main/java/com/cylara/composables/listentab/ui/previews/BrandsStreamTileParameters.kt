/*
 * Gives Compose previews a fixed set of brand stream tiles, each built directly from the Stream
 * constructor.
 */
package com.cylara.composables.listentab.ui.previews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState

/**
 * Each value becomes one preview instance. Four entries are NOT_PLAYING and one is NotAvailable,
 * so tiles can be compared across brands.
 */
class BrandsStreamTileParameters : PreviewParameterProvider<Stream> {
    /**
     * The getter builds a new sequence each time it is read. The last entry passes no
     * currentProgram, so it takes whatever default the Stream constructor defines.
     */
    override val values: Sequence<Stream>
        get() =
            sequenceOf(
                Stream(
                    state = StreamState.NOT_PLAYING,
                    program = Program(title = "Top Story With Tom Llamas"),
                    station = "NBC News Now",
                ),
                Stream(
                    state = StreamState.NOT_PLAYING,
                    program = Program(title = "Squawk Alley"),
                    station = "CNBC",
                ),
                Stream(
                    state = StreamState.NotAvailable,
                    program = Program(title = "The Rachel Maddow Show"),
                    station = "MSNBC",
                ),
                Stream(
                    state = StreamState.NOT_PLAYING,
                    program = Program(title = "Today With Hoda & Jenna"),
                    station = "TODAY All Day",
                ),
                Stream(
                    state = StreamState.NOT_PLAYING,
                    station = "Dateline 24/7",
                ),
            )
}
