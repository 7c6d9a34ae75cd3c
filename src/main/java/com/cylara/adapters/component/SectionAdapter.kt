/*
 * Lists a section's content items in a RecyclerView, where the first row may be a larger lede tile
 * and the rest are content tiles, each with or without a tease. getItemViewType picks the row type
 * from position, the large-layout flag and whether the module has its own header.
 * onCreateViewHolder and onBindViewHolder map that type to a binding and holder. The constructor
 * also runs getItemViewType for position 0 to set hasLede.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.databinding.TileContentItemBinding
import com.cylara.databinding.TileContentItemNoTeaseBinding
import com.cylara.databinding.TileLedeItemBinding
import com.cylara.databinding.TileLedeItemNoTeaseBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem

class SectionAdapter(
    private val items: List<ContentItem>,
    private val hasModuleHeader: Boolean
) : RecyclerView.Adapter<SectionItemHolder>() {

    /**
     * Declared before the init block so it is already set when init calls getItemViewType.
     */
    private val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)
    val hasLede: Boolean

    /**
     * This reads items[0], so the adapter must be built with at least one item.
     */
    init {
        getItemViewType(0).let {
            hasLede = it == SectionType.TILE_LEDE_ITEM.ordinal ||
                    it == SectionType.TILE_LEDE_ITEM_NO_TEASE.ordinal
        }
    }

    /**
     * The ordinals serve as RecyclerView view type ints; reordering the constants changes those
     * ints but keeps creation and binding consistent with each other.
     */
    enum class SectionType {
        TILE_LEDE_ITEM_NO_TEASE,
        TILE_LEDE_ITEM,
        TILE_CONTENT_ITEM,
        TILE_CONTENT_ITEM_NO_TEASE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionItemHolder {
        return when (viewType) {
            SectionType.TILE_LEDE_ITEM_NO_TEASE.ordinal -> {
                val binding = TileLedeItemNoTeaseBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SectionItemHolder.LedeItemNoTeaseHolder(binding)
            }
            SectionType.TILE_LEDE_ITEM.ordinal -> {
                val binding = TileLedeItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SectionItemHolder.LedeItemHolder(binding)
            }
            SectionType.TILE_CONTENT_ITEM.ordinal -> {
                val binding = TileContentItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SectionItemHolder.ContentItemHolder(binding)
            }
            else -> {
                val binding = TileContentItemNoTeaseBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SectionItemHolder.ContentItemNoTeaseHolder(binding)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SectionItemHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is SectionItemHolder.LedeItemNoTeaseHolder -> holder.bind(item)
            is SectionItemHolder.LedeItemHolder -> holder.bind(item)
            is SectionItemHolder.ContentItemHolder -> holder.bind(item)
            is SectionItemHolder.ContentItemNoTeaseHolder -> holder.bind(item)
        }
    }

    /**
     * Only position 0 can become a lede, and on a large layout without a module header it becomes
     * a normal content tile instead. When isLargeLayout is false, a first item with a null tease
     * gives TILE_LEDE_ITEM_NO_TEASE (ordinal 0), so hasLede is true. On a large layout with no
     * module header, a first item with a tease gives TILE_CONTENT_ITEM (ordinal 2), so hasLede is
     * false.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (isLargeLayout && !hasModuleHeader) {
                if (items[position].tease != null) {
                    SectionType.TILE_CONTENT_ITEM.ordinal
                } else {
                    SectionType.TILE_CONTENT_ITEM_NO_TEASE.ordinal
                }
            } else {
                if (items[position].tease == null) {
                    SectionType.TILE_LEDE_ITEM_NO_TEASE.ordinal
                } else {
                    SectionType.TILE_LEDE_ITEM.ordinal
                }
            }
        } else {
            if (items[position].tease != null) {
                SectionType.TILE_CONTENT_ITEM.ordinal
            } else {
                SectionType.TILE_CONTENT_ITEM_NO_TEASE.ordinal
            }
        }
    }
}
