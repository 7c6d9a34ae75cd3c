/*
 * Adapts a Collector and a Presenter to RecyclerView. Item lookup and count come from the
 * collector, while view creation, binding, ids, view types and recycling go to the presenter.
 * Attached item views slide in only while animateInit is true, and it is switched off one second
 * after the first animated attach.
 */
package com.brarelia.newsappui.adapters.core

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

/* A simple adapter that supports generics and allows uncoupling of the model and view layers */
open class CoreAdapter<T, VH: RecyclerView.ViewHolder>(
        private val presenter: Presenter<T, VH>,
        private val collector: Collector<@UnsafeVariance T>,
        private var animateInit: Boolean
) : RecyclerView.Adapter<VH>() {
    private val context: Context = D.I().context
    private var stopAnimationRunnable: Runnable? = null

    init {
        // Registers this adapter so the collector's mutators can notify it; their lateinit adapter
        // must be set before any of them run.
        collector.setAdapter(this)
    }

    fun getItem(position: Int): T = collector.getItem(position)

    final override fun getItemCount(): Int = collector.getItemCount()

    final override fun getItemId(position: Int): Long = presenter.getItemId(getItem(position))

    override fun getItemViewType(position: Int): Int = presenter.getViewType(getItem(position))

    /**
     * The view type is inflated directly as a layout resource, so getViewType must return layout
     * ids.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            presenter.createViewHolder(LayoutInflater.from(parent.context)
                    .inflate(viewType, parent, false), viewType)

    override fun onBindViewHolder(viewHolder: VH, position: Int) {
        presenter.present(getItem(position), viewHolder)
    }

    override fun onViewRecycled(holder: VH) {
        presenter.detach(holder)
    }

    override fun onViewAttachedToWindow(viewHolder: VH) {
        setAnimation(viewHolder.itemView)
    }

    override fun onViewDetachedFromWindow(viewHolder: VH) {
        // Stops a running slide-in so a detached view is not reused in the middle of an animation.
        viewHolder.itemView.clearAnimation()
    }

    private fun setAnimation(viewToAnimate: View) {
        if (animateInit) {
            val animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
            viewToAnimate.startAnimation(animation)
            // The runnable is created only once, so the one-second window starts at the first
            // animated view and later attaches do not extend it.
            if (stopAnimationRunnable == null) {
                stopAnimationRunnable = Runnable { animateInit = false }
                Handler().postDelayed(stopAnimationRunnable!!, 1000)
            }
        }
    }
}
