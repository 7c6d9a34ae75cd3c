/*
 * Compact videos modal that inflates the minimized layout into itself and then runs the shared
 * setup.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cylara.R

class VideosModalMinimized @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : VideosModal(context, attrs, defStyleAttr) {

  init {
    FrameLayout.inflate(context, R.layout.videos_modal, this)
    setup()
  }

}
