/*
 * Keeps items sorted by their natural order and tells the attached adapter about each change. With
 * circular set and a non-empty list, it reports Int.MAX_VALUE items and wraps positions with
 * modulo.
 */
package com.brarelia.newsappui.adapters.core

import android.support.v7.widget.RecyclerView

import java.util.Collections

/* Exposes a mutable SORTED list of a given data type */
class OrderedListCollector<T: Comparable<T>>
(list: List<T> = emptyList(), private val circular: Boolean = false): Collector<T> {
    private lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    /**
     * Kept sorted because setItem's binarySearch relies on this order.
     */
    private var list: MutableList<T> = list.sorted().toMutableList()

    fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter

    override fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        this.adapter = adapter
    }

    override fun getItem(position: Int): T = if (circular) list[position % list.size] else list[position]

    override fun getItemCount(): Int = if (circular && list.size > 0) Int.MAX_VALUE else list.size

    fun setItems(items: List<@UnsafeVariance T>) {
        list = items.sorted().toMutableList()
        adapter.notifyDataSetChanged()
    }

    /* Either insert or replace an item at sorted index */
    fun setItem(item: T) {
        // A negative result encodes the insertion point; for example, searching 7 in [2, 5, 9]
        // returns -3.
        val position = Collections.binarySearch(list, item)
        putAt(item, position)
    }

    /* A non-negative position replaces that item; a negative one encodes the insertion point as -(index) - 1 */
    private tailrec fun putAt(item: T, position: Int) {
        when {
            (position >= 0) -> {
                // Only a changed hash code triggers notifyItemChanged, so a replacement with an
                // equal hash is not redrawn.
                val oldHash = list[position].hashCode()
                list[position] = item
                if (list[position].hashCode() != oldHash) adapter.notifyItemChanged(position)
            }
            (-position - 1 < list.size) -> {
                // For -3 the index is 2, so 7 goes in before 9.
                list.add((-position - 1), item)
                adapter.notifyItemInserted((-position - 1))
            }
            else -> {
                // The insertion point equals the size here; for example, 12 into [2, 5, 9] gives
                // -4 and is appended at index 3.
                list.add(item)
                adapter.notifyItemInserted((-position - 1))
            }
        }
    }
}
