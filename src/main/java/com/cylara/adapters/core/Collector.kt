package com.cylara.adapters.core

import androidx.recyclerview.widget.RecyclerView

/**
 * The data of an adapter; it tells [adapter] about changes.
 */
abstract class Collector<T> {
    lateinit var adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    abstract val itemCount: Int

    abstract fun getItem(position: Int): T
}
