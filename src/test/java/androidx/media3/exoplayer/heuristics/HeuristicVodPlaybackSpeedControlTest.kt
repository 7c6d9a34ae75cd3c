/*
 * Feeds the default-built speed control a run of buffer lengths and checks the speed it returns
 * for each.
 */
package androidx.media3.exoplayer.heuristics

import org.junit.Assert.assertEquals
import org.junit.Test

class HeuristicVodPlaybackSpeedControlTest {
    @Test fun speedFollowsTheBufferWithHysteresisBetweenTheThresholds() {
        val control = HeuristicVodPlaybackSpeedControl.Builder().build()
        val speeds = listOf(40_000_000L, 60_000_000L, 40_000_000L, 20_000_000L, 50_000_000L)
            .map { control.getAdjustedPlaybackSpeed(it) }
        // 40 s gives 0.94, 60 s gives 1, 40 s keeps 1, 20 s gives 0.94 again, and 50 s keeps 0.94.
        assertEquals(listOf(0.94f, 1f, 1f, 0.94f, 0.94f), speeds)
    }
}
