/*
 * Supplies the rows of a promo module's nested list from a fixed list of ContentItems. The click
 * listener and the RecyclerView reference are both assigned in onAttachedToRecyclerView, so
 * binding and getItem depend on the adapter being attached first. Each row is inflated from the
 * promo item layout and bound with the single shared listener.
 */
package com.cylara.adapters.component

import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.adapters.core.BasicAdapter
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Video
import com.cylara.utils.ApptentiveEvent
import com.cylara.utils.ApptentiveHelper

class PromoModuleAdapter(private val items: List<ContentItem>) : BasicAdapter<PromoModuleItemHolder, PromoModuleItemHolder>() {

    private lateinit var itemClickListener: OnItemClickListener
    /**
     * Kept so getItem can find live holders and the click handler can get a Context.
     */
    private lateinit var recyclerView: RecyclerView

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromoModuleItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tile_promo_module_item, parent, false)
        return PromoModuleItemHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // One listener serves every row and maps the clicked position back into items.
        itemClickListener = object : OnItemClickListener {
            override fun itemClicked(position: Int) {
                // A routing event is posted for every tapped item. Video items also record the
                // video-tapped engagement event.
                AppModule.eventBus.post(MainActivity.RouteContentItemEvent(items[position]))
                val contentItem = items[position]

                if(contentItem is Video) {
                    ApptentiveHelper.engage(recyclerView.context, ApptentiveEvent.VIDEO_TAPPED)
                }
            }
        }
    }

    override fun getItem(position: Int): PromoModuleItemHolder {
        // Returns the holder currently laid out at that position, found through the attached
        // RecyclerView rather than stored by the adapter.
        return recyclerView.findViewHolderForAdapterPosition(position) as PromoModuleItemHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PromoModuleItemHolder, position: Int) {
        val item = items[position]
        // Binding stops any preview the holder was still playing before it shows the new item.
        holder.bind(item, itemClickListener)
    }
}
