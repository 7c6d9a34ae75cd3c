package com.brarelia.newsappui.adapters.component

import android.os.Parcelable
import android.support.v7.widget.RecyclerView

/** Carousel of composite items backed by a RecyclerView */
class CarouselComponent protected constructor() : Component<RecyclerView>(0, RecyclerView::class.java) {

	private var adapter: ComponentAdapter? = null

	private var view: RecyclerView? = null

	private var state: Parcelable? = null

	/**
	 * The view is kept, and saved scroll state is reapplied after the adapter is swapped in.
	 */
	override fun onBind(view: RecyclerView) {
		this.view = view
		view.swapAdapter(adapter, false)

		//restore state if it was saved
		state?.let {
			view.layoutManager!!.onRestoreInstanceState(it)
		}
	}

	override fun onUnbind(view: RecyclerView) {
		//save state
		state = view.layoutManager!!.onSaveInstanceState()
		view.swapAdapter(null, true)
	}
}
