/*
 * Shows each DiscoverModule as a tile in a RecyclerView. onCreateViewHolder inflates one tile
 * layout, and onBindViewHolder passes the module at that position to ViewHolder.bind, which fills
 * in the header, first headline and image and sets up two click paths. Both clicks report through
 * AppModule.eventBus: the headline posts a DicoverCardHeadLineItemEvent carrying the whole module,
 * and the tile posts a DicoverCardItemEvent built from the module id.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileDiscoverItemBinding
import com.cylara.fragments.DiscoverFragment
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.modules.DiscoverModule
import com.cylara.model.structures.getAccessibilityType

class DiscoverAdapter(
        private val componentList: List<DiscoverModule>): RecyclerView.Adapter<DiscoverAdapter.ViewHolder>() {

    /**
     * Every position reports the same type, so viewType is never consulted when holders are
     * created.
     */
    override fun getItemViewType(position: Int): Int {
        return 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = TileDiscoverItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(componentList[position])
    }

    companion object {}

    override fun getItemCount(): Int = componentList.size

    class ViewHolder(private val binding: TileDiscoverItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(module: DiscoverModule) {
            binding.discoverChannelNameTextView.text = module.header
            binding.discoverChannelNameTextView.contentDescription = AppModule.context.getString(R.string.accessibility_label_section) + module.header

            // Only the first item of the module feeds the headline; a null or empty items list
            // gives null, which blanks the headline text and hides it from accessibility services.
            val contentItem = module.items?.getOrNull(0)
            binding.discoverChannelHeadlineTextView.importantForAccessibility = if (contentItem == null) { View.IMPORTANT_FOR_ACCESSIBILITY_NO } else { View.IMPORTANT_FOR_ACCESSIBILITY_YES }
            binding.discoverChannelHeadlineTextView.text = contentItem?.headline
            binding.discoverChannelHeadlineTextView.contentDescription = (contentItem?.getAccessibilityType() ?: "") + (contentItem?.headline ?: "")

            // Falls back to tease when imageURL or its url is null.
            val imageUrl =  module.imageURL?.url ?: module.tease
            binding.itemviewIcon.setImage(imageUrl,
                    false,
                    R.drawable.image_placeholder_primary,
                    R.drawable.fallback_image)

            binding.discoverChannelHeadlineTextView.setOnClickListener { AppModule.eventBus.post(DiscoverFragment.DicoverCardHeadLineItemEvent(module)) }

            // Tapping anywhere else on the tile adds a browsed-category push tag before posting
            // the navigation event.
            binding.root.setOnClickListener {
                AppModule.pushTagManager.addTags(AppModule.resources.getString(R.string.browsed_category))
                AppModule.eventBus.post(module.id?.let { DiscoverFragment.DicoverCardItemEvent(it) })
            }
        }
    }
}
