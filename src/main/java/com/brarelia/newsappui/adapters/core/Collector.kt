package com.brarelia.newsappui.adapters.core

import android.support.v7.widget.RecyclerView

/* Acts as the data model for the adapter */
interface Collector<out T> {
    /**
     * Called by the adapter at construction so the collector can send change notifications.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>)
    fun getItem(position: Int): T
    fun getItemCount(): Int
}
