/*
 * Shows only the first related item in an embedded view, passing true to setGone when the list is
 * null or empty.
 */
package com.cylara.adapters.component

import androidx.annotation.IdRes
import com.cylara.R
import com.cylara.model.structures.ContentItem
import com.cylara.views.RelatedContentEmbeddedView
import com.cylara.views.setGone

class RelatedContentViewComponent(
        private val relatedContent: List<ContentItem>?,
        @IdRes layoutResId: Int = R.id.related_content_view
) : Component<RelatedContentEmbeddedView>(layoutResId, RelatedContentEmbeddedView::class.java) {

    override fun onBind(view: RelatedContentEmbeddedView) {
        val item = relatedContent?.firstOrNull()
        if (item != null) {
            view.bind(item)
        }
        view.setGone(item == null)
        // The click listener is set even when there is no item, in which case it receives null.
        view.setOnClickListener(RelatedContentClickListener(item))
    }
}
