/*
 * Loads a YouTube video thumbnail into a recycled YouTubeThumbnailView and keeps per-view state in
 * a YouTubeThumbnailHelper stored as the view's tag, so the state survives rebinding. onBind
 * starts the asynchronous initialization once per helper and after that only switches the video.
 * onUnbind marks the helper unbound and frees any loader. Initialization may finish after the view
 * was unbound or rebound, so the callback reads the helper's current flags rather than the values
 * at call time.
 */
package com.brarelia.newsappui.adapters.component

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import com.brarelia.newsappui.R

/**
 * YouTubeComponent handles the lifecycle of the youtube thumbnail loading.
 * Be sure to call [onBind] and [onUnbind] on your adapter when using it.
 **/
class YouTubeComponent(viewId: Int = R.id.youtube_thumb, val youtubeVideoId: String)
    : Component<YouTubeThumbnailView>(viewId, YouTubeThumbnailView::class.java) {

    class YouTubeThumbnailHelper {
        var loader: YouTubeThumbnailLoader? = null
        var isBound: Boolean = false
        var initialize: Boolean = false
        var videoId: String? = null

        fun release() {
            loader?.release()
            loader = null
            initialize = false
        }
    }

    override fun onBind(view: YouTubeThumbnailView) {
        // With a null or empty key, nothing is loaded and no helper is attached.
        if (!buildTypeVals.youTubeK.isNullOrEmpty()) {
            view.setImageDrawable(null)
            var youTubeHelper = view.getTag(R.id.youtube_helper) as? YouTubeThumbnailHelper
            if (youTubeHelper == null) {
                youTubeHelper = YouTubeThumbnailHelper()
            }
            view.setTag(R.id.youtube_helper, youTubeHelper)
            youTubeHelper.isBound = true
            youTubeHelper.videoId = youtubeVideoId
            // While initialization is pending, initialize stays true, so a rebind only updates
            // videoId and the pending callback picks it up.
            if (!youTubeHelper.initialize){
                youTubeHelper.initialize = true
                val helper = youTubeHelper
                view.initialize(buildTypeVals.youTubeK, object : YouTubeThumbnailView.OnInitializedListener {
                    override fun onInitializationSuccess(view: YouTubeThumbnailView, loader: YouTubeThumbnailLoader?) {
                        // If onUnbind ran before initialization finished, the new loader is
                        // released instead of kept.
                        if (helper.isBound) {
                            loader?.setVideo(helper.videoId ?: youtubeVideoId)
                            helper.loader = loader
                        } else {
                            loader?.release()
                            helper.release()
                        }
                    }

                    override fun onInitializationFailure(view: YouTubeThumbnailView, result: YouTubeInitializationResult?) {
                        if (result != null) {
                            crashManager.reportNonfatal(YouTubeInitializationException(result.name), "YouTubeComponent:initialize")
                        }
                        helper.release()
                    }
                })
            } else {
                // The loader is still null while initialization is pending, and the pending
                // callback then loads helper.videoId instead.
                youTubeHelper.loader?.setVideo(youtubeVideoId)
            }
        }
    }

    override fun onUnbind(view: YouTubeThumbnailView) {
        val youTubeHelper = view.getTag(R.id.youtube_helper) as? YouTubeThumbnailHelper
        // Releasing resets initialize, so the next onBind initializes the view again.
        if (youTubeHelper?.loader != null) {
            youTubeHelper.release()
        }
        youTubeHelper?.apply {
            isBound = false
        }
    }
}
