/*
 * Attaches a fixed adapter and starts the marquee on bind; on unbind it saves the layout manager
 * state and clears the adapter, so a rebound view resumes its scroll position.
 */
package com.brarelia.newsappui.adapters.component

import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import com.brarelia.newsappui.views.NBCMarqueeView

/**
 * Binds the given [NBCMarqueeView] to an adapter, saving and restoring its layout manager state.
 */
class MarqueeComponent(private val adapter: RecyclerView.Adapter<*>, viewId: Int): Component<NBCMarqueeView>(viewId, NBCMarqueeView::class.java) {

    /**
     * Null until the first unbind, so the first bind restores nothing.
     */
    private var state: Parcelable? = null

    override fun onBind(view: NBCMarqueeView) {
        view.swapAdapter(adapter, false)
        view.isRunning = true
        state?.let { view.layoutManager!!.onRestoreInstanceState(it) }
    }

    override fun onUnbind(view: NBCMarqueeView) {
        state = view.layoutManager!!.onSaveInstanceState()
        view.isRunning = false
        view.swapAdapter(null, true)
    }
}
