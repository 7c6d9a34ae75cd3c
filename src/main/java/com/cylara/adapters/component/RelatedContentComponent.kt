/*
 * Shows related content items in a RecyclerView. The adapter and layout manager are created on the
 * first bind, and the current list is pushed to the adapter on every bind.
 */
package com.cylara.adapters.component

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.adapters.RelatedContentAdapter
import com.cylara.model.structures.ContentItem

class RelatedContentComponent(
    private val relatedContent: List<ContentItem>?
) : Component<RecyclerView>(0, RecyclerView::class.java) {

    override fun onBind(view: RecyclerView) {
        // If either one is missing, both are recreated, so an existing adapter is replaced when
        // only the layout manager is absent.
        if (view.adapter == null || view.layoutManager == null) {
            val isTablet = view.context.resources.getBoolean(R.bool.isLargeLayout)
            view.adapter = RelatedContentAdapter()
            // Large layouts scroll horizontally, others vertically
            view.layoutManager = LinearLayoutManager(view.context, if (isTablet) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        }
        (view.adapter as? RelatedContentAdapter)?.setRelatedContent(relatedContent)
    }
}
