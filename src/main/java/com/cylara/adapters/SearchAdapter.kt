/*
 * Renders search results, showing each ContentItem as a tile with label, headline, image, eyebrow
 * and relative publish date, and routes a tap to that item through
 * MainActivity.RouteContentItemEvent. The holder is an inner class so its click handler can read
 * the adapter's searchTerm, which it stores in AnalyticsSearchTerm before posting the route event.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.databinding.TileSearchItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.model.structures.getAccessibilityType
import com.cylara.model.structures.getImageUrl
import com.cylara.utils.ColorUtils
import com.cylara.utils.DateUtils
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.setGone
import com.cylara.views.shouldBeHighlighted
import java.util.Locale

class SearchAdapter(private val componentList: List<ContentItem>, val searchTerm: String): RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    /**
     * Every row has the same view type, so the single layout inflated in onCreateViewHolder serves
     * all items.
     */
    override fun getItemViewType(position: Int): Int {
        return 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val binding = TileSearchItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchViewHolder(binding)
    }

    override fun getItemCount(): Int = componentList.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bind(componentList[position])
    }

    inner class SearchViewHolder(private val binding: TileSearchItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ContentItem){
            binding.itemLabel.text = item.label?.uppercase(Locale.US)
            val shouldBeHighlighted = item.shouldBeHighlighted()
            // Highlighted items and live videos both pick the highlighted color; if the lookup
            // yields null, the label keeps its current color.
            val highlightedColor = ColorUtils.getCompatColor(ColorUtils.getHighlightedColor(shouldBeHighlighted || (item as? Video)?.isLive() == true))
            highlightedColor?.let {
                binding.itemLabel.setTextColor(it)
            }

            binding.itemviewText.text = item.headline
            binding.itemviewText.contentDescription = item.getAccessibilityType() + item.headline

            val imageUrl = item.getImageUrl(true)
            binding.itemviewIcon.setImage(imageUrl)
            // Tiles with a null or empty image URL hide the image view instead of showing it
            // empty.
            binding.itemviewIcon.setGone(imageUrl.isNullOrEmpty())

            // Live video takes precedence for the eyebrow style, so a live item that is also
            // highlighted gets RED, not HIGHLIGHT.
            binding.eyebrowView.bind(EyebrowDataProvider.Builder(item)
                    .setEyebrowStyle(when {
                        (item as? Video)?.isLive() == true -> EyebrowDataProvider.MediaEyebrowStyle.RED
                        item.shouldBeHighlighted() -> EyebrowDataProvider.MediaEyebrowStyle.HIGHLIGHT
                        else -> EyebrowDataProvider.MediaEyebrowStyle.DEFAULT
                    })
                    .build())

            binding.itemPublished.text = DateUtils.getRelativeDateString(item.published, item.isUpdated)
            // The same date helper is called again with a third argument of false, and its result
            // becomes the content description.
            binding.itemPublished.contentDescription = DateUtils.getRelativeDateString(item.published, item.isUpdated, false)

            binding.root.setOnClickListener {
                AnalyticsSearchTerm.setValue(searchTerm)
                AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item)) }
        }
    }

    companion object
}
