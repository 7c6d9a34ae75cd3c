package com.cylara.composables

import android.content.Context
import android.media.MediaPlayer
import android.widget.VideoView
import androidx.annotation.RawRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.cylara.instrumentation.NBCLog
import com.cylara.video.AspectRatioVideoView

/**
 * A Composable function that displays a video using `AndroidView` with a `VideoView`.
 * The video is automatically played once it is prepared, based on the provided delay.
 *
 * **UI Texts:**
 *  - None
 *
 * @param rawResource The raw resource ID of the video to be displayed.
 * @param modifier A [Modifier] that can be applied to the video view to customize its layout and appearance.
 * Default is an empty modifier.
 * @param delayMills The delay in milliseconds before the video starts playing once it is prepared. Default is `0`.
 * @param useAspectRatio A boolean indicating whether the video should be displayed using an aspect
 * ratio or not. Defaults to false
 *
 */
@Composable
fun VideoView(
    @RawRes rawResource: Int,
    modifier: Modifier = Modifier,
    delayMills: Long = 0,
    useAspectRatio: Boolean = false
) {
    // The factory runs once per view instance, so later changes to rawResource, delayMills or
    // useAspectRatio are not applied to an existing view.
    AndroidView(
        factory = { context: Context ->
            createVideoView(context, rawResource, delayMills, useAspectRatio)
        },
        modifier = modifier
    )
}

/**
 * Creates and configures a `VideoView` instance.
 * This function sets up the video playback using a raw resource, applies an optional delay for playback,
 * and hides the video view until it is ready to play.
 *
 * If `useAspectRatio` is set to true, an AspectRatioVideoView is created.
 *
 * @param context The context required to create the VideoView.
 * @param rawResource The raw resource ID of the video to be played.
 * @param delayMills The delay in milliseconds before starting the video once it is prepared.
 * @param useAspectRatio A boolean indicating whether the video should be displayed using an aspect
 * ratio or not.
 * @return A configured `VideoView` instance ready for embedding in a Composable.
 */
private fun createVideoView(context: Context, @RawRes rawResource: Int, delayMills: Long, useAspectRatio: Boolean): VideoView {
    val videoView = if (useAspectRatio) AspectRatioVideoView(context) else VideoView(context)
    // Kept invisible until the first frame renders, so the view does not show an empty surface
    // while the video loads.
    videoView.alpha = 0f
    videoView.setVideoPath("android.resource://${context.packageName}/$rawResource")
    // Playback waits for the prepared callback, because starting the player before it is prepared
    // is not allowed.
    videoView.setOnPreparedListener { player ->
        videoView.postDelayed({
            try {
                // canPause() is used here as a check that the view still holds a playable source
                // before starting.
                val currentVideoSource = videoView.canPause()
                // Skips the start if the view was hidden or already playing during the delay.
                if (videoView.isShown && !player.isPlaying && currentVideoSource) {
                    player.start()
                }
            } catch (ex: IllegalStateException) {
                NBCLog.w("VideoView", "MediaPlayer IllegalStateException when starting video", ex)
            }
        }, delayMills)
    }

    // Returning true marks every info event as handled.
    videoView.setOnInfoListener { _, what, _ ->
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoView.isShown) {
            videoView.alpha = 1f
        }
        true
    }
    return videoView
}
