package com.brarelia.newsappui.adapters.core

import android.support.v7.widget.RecyclerView

/* A simple unsorted mutable list. Data set can also be treated as an endlessly repeating list */
class BasicListCollector<out T>(private var list: List<T> = emptyList(), private val circular: Boolean = false) : Collector<T> {
    /**
     * Must be set through setAdapter before setItems, or the lateinit access throws.
     */
    private lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter

    override fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        this.adapter = adapter
    }

    /**
     * In circular mode positions wrap, e.g. size 3 and position 7 gives index 1.
     */
    override fun getItem(position: Int) = if (circular) list[position % list.size] else list[position]

    /**
     * Circular lists report Int.MAX_VALUE so scrolling seems endless; an empty list reports 0,
     * which keeps the modulo in getItem from dividing by zero.
     */
    override fun getItemCount() = if (circular && list.size > 0) Int.MAX_VALUE else list.size

    /* Sets items and notifies the adapter */
    fun setItems(items: List<@UnsafeVariance T>) {
        list = items
        adapter.notifyDataSetChanged()
    }
}
