package com.cylara.adapters.core

/**
 * A plain list of items.
 */
open class BasicListCollector<T>(private var list: List<T> = emptyList()) : Collector<T>() {
    override val itemCount: Int
        get() = list.size

    override fun getItem(position: Int): T = list[position]

    /**
     * Replaces the items and tells the adapter.
     */
    fun setItems(items: List<T>) {
        list = items
        adapter.notifyDataSetChanged()
    }
}
