/*
 * Feeds Compose previews one stream tile in several playback states. Every entry starts from the
 * same NOT_PLAYING base stream and changes only the fields under test, so the previews differ in
 * nothing else.
 */
package com.cylara.composables.listentab.ui.previews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.cylara.composables.listentab.ui.models.Program
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState

/**
 * Four entries, in order: the base stream, then LIVE, then NotAvailable, then LIVE with no
 * program.
 */
class StreamTileStatePreviewParameters : PreviewParameterProvider<Stream> {
    /**
     * A new sequence is built on every read. Each run block returns the result of its copy, not
     * the receiver.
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
                    program = Program(title = "Top Story With Tom Llamas"),
                    station = "NBC News Now",
                ).run {
                    // The data-class copy keeps the title and program and changes only the state,
                    // to LIVE.
                    copy(
                        state = StreamState.LIVE,
                    )
                },
                Stream(
                    state = StreamState.NOT_PLAYING,
                    program = Program(title = "Top Story With Tom Llamas"),
                    station = "NBC News Now",
                ).run {
                    // Same base stream with the state set to NotAvailable, so the unavailable
                    // styling can be checked.
                    copy(
                        state = StreamState.NotAvailable,
                    )
                },
                Stream(
                    state = StreamState.NOT_PLAYING,
                    program = Program(title = "Top Story With Tom Llamas"),
                    station = "NBC News Now",
                ).run {
                    // Sets LIVE and clears the program together, which shows a live tile with no
                    // current program.
                    copy(
                        state = StreamState.LIVE,
                        program = null,
                    )
                },
            )
}
