/*
 * Extends the media3 player view so that detaching it from the window stops and frees the attached
 * player. A view with no player does nothing extra.
 */
package com.cylara.video

import android.content.Context
import android.util.AttributeSet
import androidx.media3.ui.PlayerView

/**
 * Player view that pauses and releases its player when detached from the window
 */
class NBCPlayerView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : PlayerView(context, attrs, defStyleAttr) {

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    player?.pause()
    player?.release()
  }
}
