package com.cylara.adapters.core

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter that can give the item at a position.
 */
abstract class BasicAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun getItem(position: Int): T
}
