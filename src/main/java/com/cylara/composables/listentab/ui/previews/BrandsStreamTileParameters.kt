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
                    currentStreamState = StreamState.NOT_PLAYING,
                    currentProgram = Program(songTitle = "Top Story With Tom Llamas"),
                    title = "NBC News Now",
                ),
                Stream(
                    currentStreamState = StreamState.NOT_PLAYING,
                    currentProgram = Program(songTitle = "Squawk Alley"),
                    title = "CNBC",
                ),
                Stream(
                    currentStreamState = StreamState.NotAvailable,
                    currentProgram = Program(songTitle = "The Rachel Maddow Show"),
                    title = "MSNBC",
                ),
                Stream(
                    currentStreamState = StreamState.NOT_PLAYING,
                    currentProgram = Program(songTitle = "Today With Hoda & Jenna"),
                    title = "TODAY All Day",
                ),
                Stream(
                    currentStreamState = StreamState.NOT_PLAYING,
                    title = "Dateline 24/7",
                ),
            )
}
