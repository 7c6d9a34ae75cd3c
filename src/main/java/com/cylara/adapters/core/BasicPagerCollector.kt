package com.cylara.adapters.core

/**
 * The pages of a pager adapter.
 */
class BasicPagerCollector<T>(private val list: List<T>) {
    val itemCount: Int
        get() = list.size

    fun getItem(position: Int): T = list[position]
}
