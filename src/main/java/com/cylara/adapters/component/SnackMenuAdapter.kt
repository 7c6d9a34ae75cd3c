/*
 * Binds each SnackItem to a holder and tells the holder whether its row is the first or the last,
 * so it can style the ends. Every holder gets the same click listener. On a tap, the listener
 * looks the item up by its position and posts events on the app event bus. An item with both a url
 * and an id posts both events, the url one first.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.activities.MainActivity
import com.cylara.adapters.component.ContentItemPreviewHolder.OnItemClickListener
import com.cylara.databinding.TileSnackMenuItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.SnackItem

/**
 * The row of a snack menu: an item with a url opens it, one with an id opens that front.
 */
class SnackMenuAdapter(private val items: List<SnackItem>) : RecyclerView.Adapter<SnackMenuItemHolder>() {

    /**
     * One listener serves every row, so it finds the tapped item from the position rather than
     * keeping a reference to it.
     */
    private val listener = object : OnItemClickListener {
        override fun itemClicked(position: Int) {
            // getOrNull turns a stale or out-of-range position, such as -1, into a silent return
            // instead of a crash.
            val item = items.getOrNull(position) ?: return
            item.url?.let { AppModule.eventBus.post(MainActivity.LoadItemByUrl(it)) }
            item.id?.let { AppModule.eventBus.post(MainActivity.RouteFrontEvent(it)) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SnackMenuItemHolder(TileSnackMenuItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    /**
     * With three items, position 0 binds as (first=true, last=false) and position 2 as (false,
     * true); a single item binds as both first and last.
     */
    override fun onBindViewHolder(holder: SnackMenuItemHolder, position: Int) =
        holder.bind(items[position], position == 0, position == items.lastIndex, listener)
}
