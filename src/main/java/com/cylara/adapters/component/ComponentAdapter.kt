/*
 * At construction the adapter stores itself in collector.adapter. Each layout resource id doubles
 * as the view type, so holders are only reused between rows with the same layout. On each bind,
 * the holder's previous row's components are unbound before the new row is bound.
 */
package com.cylara.adapters.component

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.adapters.core.BasicAdapter
import com.cylara.adapters.core.Collector

/**
 * Adapter whose rows are ComponentItems taken from [collector]: each row's layout is inflated, then
 * the row binds itself ([ComponentBinding]) and its components are bound to their views.
 */
open class ComponentAdapter(val collector: Collector<ComponentItem>) :
    BasicAdapter<ComponentItem, ComponentAdapter.ComponentViewHolder>() {

    init {
        collector.adapter = this
    }

    class ComponentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val views = SparseArray<View?>()
        var item: ComponentItem? = null

        /**
         * Id 0 means the row view itself. Other ids are looked up once and cached per holder. A
         * view that is not found is not cached, so the lookup is repeated on every bind.
         */
        fun findView(id: Int): View? = if (id == 0) itemView else
            views.get(id) ?: itemView.findViewById<View>(id)?.also { views.put(id, it) }
    }

    override fun getItem(position: Int): ComponentItem = collector.getItem(position)

    override fun getItemCount(): Int = collector.itemCount

    override fun getItemViewType(position: Int): Int = getItem(position).layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ComponentViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: ComponentViewHolder, position: Int) {
        val item = getItem(position)
        // Unbinding the old row first clears what its components set, for example their click
        // listeners, before the same views are reused.
        holder.item?.let { old -> old.components.forEach { c -> holder.findView(c.viewId)?.let { c.unbind(it) } } }
        holder.item = item
        (item as? ComponentBinding)?.bind(holder.itemView)
        item.components.forEach { c -> holder.findView(c.viewId)?.let { c.bind(it) } }
    }

    private fun forEachItem(action: (ComponentItem) -> Unit) {
        // Walks every collected row, not only the rows on screen.
        for (i in 0 until collector.itemCount) action(collector.getItem(i))
    }

    fun resume() = forEachItem { it.resume() }

    fun pause() = forEachItem { it.pause() }

    fun destroy() = forEachItem { it.destroy() }
}
