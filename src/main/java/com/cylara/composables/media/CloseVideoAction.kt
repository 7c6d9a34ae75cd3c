/*
 * Closing the player records an analytics unload first, then asks the view model to close.
 */
package com.cylara.composables.media

import com.cylara.analytics.ExoplayerAnalytics

internal class CloseVideoAction(
    private val analytics: ExoplayerAnalytics,
    private val viewModel: VerticalVideoViewModel,
) : () -> Unit {
    override fun invoke() {
        analytics.trackUnload()
        viewModel.onCloseVideoPlayer()
    }
}
