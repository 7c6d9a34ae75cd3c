/*
 * Shows a grid of related content items and hides itself when there are none. bind keeps one
 * adapter and one grid layout manager across calls. It only pushes the new list into the adapter
 * and, on large layouts, resizes the grid so every item gets its own column.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.adapters.RelatedContentAdapter
import com.cylara.databinding.RelatedContentContainerBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

class RelatedContentContainer(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private var binding = RelatedContentContainerBinding.inflate(LayoutInflater.from(context), this, true)

    fun bind(relatedContent: List<ContentItem>?) {
        // A null or empty list only hides the view; the adapter keeps its previous content.
        setGone(this, relatedContent.isNullOrEmpty())

        relatedContent?.let {
            if (it.isNotEmpty()) {
                binding.relatedContentTable.apply {
                    if (adapter == null) {
                        adapter = RelatedContentAdapter()
                    }
                    val isLarge = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)
                    // Example: on a large layout with 3 items, the grid has 3 columns in a single
                    // row, and a later bind with 2 items changes spanCount to 2. Small layouts
                    // always use one column.
                    val columns = if (isLarge) it.size else 1
                    if (layoutManager == null) {
                        layoutManager = GridLayoutManager(
                            AppModule.context, columns
                        )
                    } else if (isLarge && (layoutManager as GridLayoutManager).spanCount != columns) {
                        (layoutManager as GridLayoutManager).spanCount = columns
                    }
                    (adapter as? RelatedContentAdapter)?.setRelatedContent(it)
                }
            }
        }
    }
}
