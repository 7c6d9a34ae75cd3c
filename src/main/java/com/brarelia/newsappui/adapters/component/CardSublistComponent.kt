/*
 * Card-specific sublist that sets a minimum height for its RecyclerView before the usual binding.
 */
package com.brarelia.newsappui.adapters.component

import android.support.v7.widget.RecyclerView
import com.brarelia.newsappui.R

public class CardSublistComponent(adapter: RecyclerView.Adapter<*>) : SublistComponent(adapter, null, true) {
	/**
	 * The minimum height is width × 9/16 per item, capped at a dimension; width 1080 with 2 items
	 * gives 1215, then the cap applies.
	 */
	override fun onBind(view: RecyclerView) {
		// Compute a minimum height for Card View.
		view.minimumHeight = Math.min(view.width * 9 * adapter.itemCount / 16,
			view.resources.getDimension(R.dimen.cover_card_content_max_height).toInt())
		super.onBind(view)
	}
}
