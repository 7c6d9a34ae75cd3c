/*
 * Renders a hero tile for one ContentItem and controls its video preview. bind keeps the view and
 * fills in the headline, the coloured label, the summary, related content, the eyebrow and the
 * image. It also creates the video helper. The preview methods work through that stored view and
 * helper, so before bind they do nothing or return false. A tap posts a routing event for the item
 * on the app event bus.
 */
package com.cylara.adapters.component

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.utils.ColorUtils
import com.cylara.utils.ScalableVideoViewHelper
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView
import com.cylara.views.NBCScalableVideoView
import com.cylara.views.RelatedContentContainer
import com.cylara.views.setGone
import java.util.Locale

class HeroModuleViewHolder(item: ContentItem?,
                           private val isLargeLayout: Boolean,
                           private val eyebrowDataProvider: EyebrowDataProvider?,
                           private val previewUri: String?) : ComponentItem(item.hashCode().toLong(), 0, R.layout.tile_hero_module), ComponentBinding,
        VideoPreviewBinding {

    val item = item
    /**
     * Stays null until bind finds a video view in the layout.
     */
    private var videoViewHelper: ScalableVideoViewHelper? = null
    /**
     * Kept so that preview calls, which arrive outside bind, can reach the bound video view.
     */
    private var itemView: View? = null

    override fun bind(view: View) {
        itemView = view
        view.findViewById<AppCompatTextView>(R.id.itemview_text)?.text = item?.headline
        view.findViewById<AppCompatTextView>(R.id.item_label)?.apply {
            // Uppercasing with Locale.US keeps the label the same whatever the device locale is.
            text = item?.label?.toUpperCase(Locale.US)
            setTextColor(getLabelColor(item, view.context))
        }
        view.findViewById<AppCompatTextView>(R.id.itemview_summary)?.text = item?.summary

        val relatedContentContainer = view.findViewById<RelatedContentContainer>(R.id.related_content_container)
        relatedContentContainer.bind(item?.relatedContent)

        eyebrowDataProvider?.let { view.findViewById<EyebrowView>(R.id.eyebrow_full).bind(it) }
        // The eyebrow is hidden when no provider was given.
        view.findViewById<EyebrowView>(R.id.eyebrow_full).setGone(eyebrowDataProvider == null)

        // The large layout uses the main tease image. The small layout prefers the 1x1 alternate
        // and falls back to the main tease.
        val uri = if (isLargeLayout) {
            item?.tease
        } else {
            item?.alternateTeases?.aspect1x1 ?: item?.tease
        }
        view.findViewById<NBCImageView>(R.id.itemview_icon).setImageUri(uri)

        view.findViewById<NBCScalableVideoView>(R.id.videoView)?.let {
            videoViewHelper = ScalableVideoViewHelper(it)
        }

        view.setOnClickListener {
            // A tap does nothing when the item is null.
            item?.let { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(it)) }
        }

    }

    /**
     * Opinion is checked first and always gives the highlighted colour. Otherwise the small layout
     * uses hero_label, and the large layout lets ColorUtils pick by the breaking flag. For
     * example, opinion true with breaking true still gives highlighted.
     */
    private fun getLabelColor(item: ContentItem?, context: Context): Int {
        return ContextCompat.getColor(context, if (item?.opinion == true){
            R.color.highlighted
        } else if(!isLargeLayout){
            R.color.hero_label
        } else {
            ColorUtils.getHighlightedColor(item?.breaking == true)
        })
    }

    /**
     * Returns false before bind or when the layout has no video view.
     */
    override fun isPlaying(): Boolean {
        return itemView?.findViewById<NBCScalableVideoView>(R.id.videoView)?.isPlaying ?: false
    }

    override fun pausePreview() {
        itemView?.findViewById<NBCScalableVideoView>(R.id.videoView)?.pause()
    }

    override fun stopPreview() {
        videoViewHelper?.stopVideoWithAnimation()
    }

    /**
     * Returns true only when a preview Uri, a bound video view and a helper all exist. In that
     * case the helper starts animated playback of the parsed Uri.
     */
    override fun playPreviewIfPossible(): Boolean {
        return when{
            previewUri == null -> { false }
            itemView?.findViewById<NBCScalableVideoView>(R.id.videoView) == null -> { false }
            videoViewHelper == null -> { false }
            else -> {
                videoViewHelper?.playVideoWithAnimation(Uri.parse(previewUri))
                true
            }
        }
    }

    override fun resumePreview() {
        itemView?.findViewById<NBCScalableVideoView>(R.id.videoView)?.resume()
    }


}
