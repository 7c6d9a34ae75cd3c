package com.brarelia.newsappui.adapters.component

import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import com.brarelia.newsappui.views.NBCTickerView

/**
 * Keeps the last bound view so setAdapter can swap adapters while it is bound.
 */
class TickerComponent(private var adapter: RecyclerView.Adapter<*>, viewId: Int): Component<NBCTickerView>(viewId, NBCTickerView::class.java) {

    private var view: NBCTickerView? = null
    private var state: Parcelable? = null

    override fun onBind(view: NBCTickerView) {
        this.view = view
        setAdapter(adapter)
        view.isRunning = true
        // Restores the scroll position saved on the previous unbind; the first bind has none.
        state?.let(view.layoutManager!!::onRestoreInstanceState)
    }

    override fun onUnbind(view: NBCTickerView) {
        // Saved before detaching the adapter, while the layout manager still holds the position.
        state = view.layoutManager!!.onSaveInstanceState()
        view.isRunning = false
        view.swapAdapter(null, true)
    }

    /**
     * Kept for the next bind; before the first bind nothing is swapped, and after an unbind it
     * still targets the old view.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
        view?.swapAdapter(adapter, false)
    }
}
