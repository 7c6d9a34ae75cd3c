/*
 * Sizes a VideoView to the aspect ratio of the loaded video. The overriding setOnPreparedListener
 * records the video's dimensions when the player is prepared, requests a new layout and then calls
 * the caller's listener. onMeasure uses those dimensions; until they are set, it falls back to
 * normal measuring, so setOnPreparedListener must be called for the ratio to apply.
 */
package com.cylara.video

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class AspectRatioVideoView
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    private var videoWidth = 0
    private var videoHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (videoWidth > 0 && videoHeight > 0) {
            val targetRatio = videoWidth.toFloat() / videoHeight
            val viewRatio = width.toFloat() / height
            // A video wider than the view keeps the height and widens past the given width; for
            // example, 1920x1080 in a 1000x1000 view measures 1777x1000.
            if (targetRatio > viewRatio) {
                val newWidth = (height * targetRatio).toInt()
                setMeasuredDimension(newWidth, height)
            } else {
                // Otherwise the width is kept and the height derived; for example, 1080x1920 in a
                // 1000x1000 view measures 1000x1777.
                val newHeight = (width / targetRatio).toInt()
                setMeasuredDimension(width, newHeight)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    // Records the video size once prepared so onMeasure can keep its aspect ratio
    override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {

        super.setOnPreparedListener {
            videoWidth = it.videoWidth
            videoHeight = it.videoHeight

            requestLayout()

            listener?.onPrepared(it)
        }
    }
}
