package com.brarelia.newsappui.adapters.core

import android.support.v7.widget.RecyclerView

/*
    A collector that allows for the adapter to display numerous lists,
    with optional headers for each group
*/
class GroupedListCollector<T> : Collector<T> {
    private lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    private val groups: MutableList<MutableList<T>> = mutableListOf()
    private val headers: MutableList<T?> = mutableListOf()

    fun getAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> = adapter

    override fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>) {
        this.adapter = adapter
    }

    /**
     * Group index plus offset inside that group, where offset 0 is the header when one is shown.
     */
    data class IndexPath(
            val group: Int,
            val offset: Int
    )

    /* Replace an existing list at a given index */
    fun setList(group: Int, list: List<@UnsafeVariance T>) {
        /**
         * Unlike addGroup, this notifies the adapter; group must already exist.
         */
        groups[group] = list.toMutableList()
        adapter.notifyDataSetChanged()
    }

    /* Appends a new list to the collector, optionally including a header item */
    fun addGroup(header: T?, list: List<T> = listOf()) {
        // headers and groups are kept parallel by index.
        headers.add(header)
        groups.add(list.toMutableList())
    }

    /* Returns the size of the groups's header if one exists */
    fun headerOffset(group: Int) = if (headers[group] != null && groups[group].size != 0) 1 else 0

    /* Gets the size of a group, accounting for a possible header */
    fun groupSize(group: Int) = groups[group].size + headerOffset(group)

    /* Determine which group an index falls into */
    fun getIndexPath(position: Int) =
            run {
                // Walks groups subtracting sizes until the position falls inside one. With sizes
                // [3, 2], position 4 gives group 1, offset 1.
                var offset = 0
                var group = -1
                var currentPosition = position
                // A position at or past getItemCount runs past the last group and throws
                // IndexOutOfBoundsException.
                while (currentPosition >= 0) {
                    offset = currentPosition
                    group += 1
                    currentPosition -= groupSize(group)
                }
                IndexPath(group, offset)
            }

    override fun getItem(position: Int): T =
            getIndexPath(position).run {
                // Offset 0 is the header only when headerOffset is 1, which is implied here
                // because a visible row exists.
                if (offset == 0 && headers[group] != null) headers[group]!!
                else groups[group][offset - headerOffset(group)]
            }

    /* Return count of every element in every list */
    override fun getItemCount() = (0 until groups.size).fold(0, {a, b -> a + groupSize(b)})
}
