package com.brarelia.newsappui.adapters.core

import android.support.v7.widget.RecyclerView
import android.view.View

/* Translates data from the model and updates the view, is aware of view lifecycle */
interface Presenter<T, VH: RecyclerView.ViewHolder> {
    fun createViewHolder(view: View, viewType: Int): VH
    /**
     * item is nullable so presenters must handle a missing value.
     */
    fun present(item: T?, viewHolder: VH)
    fun detach(holder: VH)
    fun getItemId(item: T): Long
    /**
     * Returned value is inflated as a layout by CoreAdapter, so it must be a layout resource id.
     */
    fun getViewType(item: T): Int
}
