/*
 * Shows a list of ContentItem entries as RelatedContentItemView rows and posts a
 * RouteContentItemEvent on the shared event bus when a row is tapped. setRelatedContent replaces
 * the whole list and refreshes every row.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.databinding.RelatedContentViewBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.views.RelatedContentItemView

class RelatedContentAdapter: RecyclerView.Adapter<RelatedContentAdapter.RelatedContentViewHolder>() {
    private var relatedContent: List<ContentItem>? = null
    private val eventBus = AppModule.eventBus

    fun setRelatedContent(value: List<ContentItem>?) {
        this.relatedContent = value

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RelatedContentViewHolder {
        val view = RelatedContentViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return RelatedContentViewHolder(view.relatedContentView)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return this.relatedContent?.size ?: 0
    }

    override fun onBindViewHolder(holder: RelatedContentViewHolder, position: Int) {
        relatedContent?.let { content ->
            holder.relatedContentView.bind(content[position])
            // The listener captures the list and position as of this bind, so the full refresh
            // after setRelatedContent rebinds rows and keeps taps matched to the new data.
            holder.itemView.setOnClickListener {
                eventBus.post(MainActivity.RouteContentItemEvent(content[position]))
            }
        }
    }

    class RelatedContentViewHolder(val relatedContentView: RelatedContentItemView): RecyclerView.ViewHolder(relatedContentView)
}
