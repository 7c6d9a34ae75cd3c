package com.brarelia.newsappui.adapters.component

import android.support.v7.widget.RecyclerView
import com.brarelia.newsappui.R
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Given an Observable<RecyclerView.Adapter> as data source, will swap in adapter when it is available.
 * When no adapter is set in the view holder, AsyncSublistComponent will swap in a null adapter.
 * You may configure AsyncSublistComponent to either hide the view if the adapter has no items or
 * leave the view where it is.
 */

class AsyncSublistComponent(
        private val adapterObservable: Observable<RecyclerView.Adapter<*>>,
        val hideIfEmpty : Boolean = false,
        viewId : Int = R.id.subitems
) : Component<RecyclerView>(viewId, RecyclerView::class.java) {

    private var subscription: Subscription? = null

    /**
     * Subscribe and update adapter
     */
    override fun onBind(view: RecyclerView) {
        // Delivered on the main thread because RecyclerView must only be touched there.
        subscription?.unsubscribe()
        subscription = adapterObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // Visibility is decided before the swap, from the incoming adapter's item count at
            // that moment.
            view.maybeHide(hideIfEmpty && it.itemCount == 0)
            // Passing false keeps the recycled views of the old adapter.
            view.swapAdapter(it, false)
        }
    }

    /**
     * Release adapter
     */
    override fun onUnbind(view: RecyclerView) {
        subscription?.unsubscribe()
        subscription = null
        // Set adapter to null to release reference, it will be updated during bind again.
        view.swapAdapter(null, true)
    }
}
