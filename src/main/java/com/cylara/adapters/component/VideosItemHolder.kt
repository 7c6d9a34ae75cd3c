/*
 * Fills one video tile from a content item: a title with an accessibility prefix, an optional
 * relative publish date, an image, and an eyebrow styled red for live videos. Clicks report the
 * holder's adapter position to the shared listener. On layouts that are not large, the tile starts
 * shrunk and faded, matching the off-centre state that VideosHolder's scroll listener animates
 * from.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileVideosModuleItemBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.model.structures.getAccessibilityType
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.setGone

class VideosItemHolder(private val binding: TileVideosModuleItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(item: ContentItem, listener: OnItemClickListener) {
        val isLive = item is Video && item.isLive()
        // A date is shown only for items that are not live and whose showTimestamp is exactly
        // true; a null flag hides it the same way false does, and the resulting empty text also
        // makes itemPublished gone.
        val formattedDateText: CharSequence =
            when {
                (!isLive &&
                    item.showTimestamp == true) -> {
                    DateUtils.getRelativeDateString(
                        item.published,
                        item.isUpdated
                    )
                }
                else -> {
                    ""
                }
            }
        binding.apply {
            videoTitle.setText(item.headline)
            videoTitle.contentDescription = item.getAccessibilityType() + item.headline
            itemPublished.setText(formattedDateText)
            itemPublished.setGone(formattedDateText.isNullOrEmpty())
            itemviewIcon.setImage(item.getImageUrl(false))
            eyebrowView.bind(
                EyebrowDataProvider
                    .Builder(item)
                    .apply {
                        if (isLive) {
                            setEyebrowStyle(EyebrowDataProvider.MediaEyebrowStyle.RED)
                        }
                    }.build()
            )
            root.setOnClickListener { listener.itemClicked(adapterPosition) }
            val isLargeLayout = binding.root.context.resources.getBoolean(R.bool.isLargeLayout)
            if (!isLargeLayout) {
                // This is the same ratio as VideosHolder.scaleFactor, so one minus it is the
                // smallest scale the scroll listener produces.
                val scale =
                    (1 - (2 * AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) /
                        AppModule.context.resources.getDimension(R.dimen.tile_videos_width)))
                root.scaleX = scale
                root.scaleY = scale
                root.alpha = 0.6f
            }
        }
    }
}
