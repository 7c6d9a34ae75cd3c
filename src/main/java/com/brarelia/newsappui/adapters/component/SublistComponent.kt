/*
 * Binds a supplied adapter into a nested RecyclerView and detaches it on unbind. On bind it turns
 * off nested scrolling, configures the view's existing layout manager, optionally hides the view
 * when the adapter is empty, and then attaches the adapter.
 */
package com.brarelia.newsappui.adapters.component

import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brarelia.newsappui.R

open class SublistComponent(
    protected val adapter: RecyclerView.Adapter<*>,
    private val layoutManagerConfig: ((RecyclerView.LayoutManager) -> Unit)? = null,
    private val hideIfEmpty: Boolean = false,
    viewId: Int = R.id.subitems
) :
    Component<RecyclerView>(viewId, RecyclerView::class.java) {

    override fun onBind(view: RecyclerView) {
        ViewCompat.setNestedScrollingEnabled(view, false)
        // The view must already have a layout manager, or the non-null assertion throws.
        layoutManagerConfig?.let { it(view.layoutManager!!) }
        view.maybeHide(hideIfEmpty && adapter.itemCount == 0)
        view.swapAdapter(adapter, false)
    }

    override fun onUnbind(view: RecyclerView) {
        // Clearing the adapter releases it from a recycled view and recycles the existing child
        // views.
        view.swapAdapter(null, true)
    }
}
