/*
 * Builds one row view per shortcut item for a horizontal shortcuts list, with the row layout
 * chosen by the module subtype given at construction rather than by the view type. Every row
 * created by one adapter therefore uses the same layout: small, text-only, or large for any other
 * subtype. Binding looks up the item at the position and hands it to whichever holder subclass was
 * created, so the holder type and the subtype stay in step.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylara.databinding.TileShortcutsModuleLargeItemBinding
import com.cylara.databinding.TileShortcutsModuleSmallItemBinding
import com.cylara.databinding.TileShortcutsModuleTextOnlyItemBinding
import com.cylara.model.modules.ShortcutItem
import com.cylara.model.modules.ShortcutsModule

class ShortcutsAdapter(private var shortcuts: List<ShortcutItem>, private val subtype: ShortcutsModule.SubType) :
    RecyclerView.Adapter<ShortcutsItemHolder>() {
    
    /**
     * The viewType argument is ignored; only the constructor subtype decides which binding is
     * inflated, and inflation does not attach the row to the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortcutsItemHolder {
        
        return when (subtype) {
            ShortcutsModule.SubType.SMALL -> ShortcutsItemHolder.ShortcutsSmallItemHolder(
                TileShortcutsModuleSmallItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            ShortcutsModule.SubType.TEXT_ONLY -> ShortcutsItemHolder.ShortcutsTextOnlyItemHolder(
                TileShortcutsModuleTextOnlyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            else -> ShortcutsItemHolder.ShortcutsLargeItemHolder(
                TileShortcutsModuleLargeItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }
    
    override fun getItemCount() = shortcuts.size
    
    /**
     * Each holder subclass has its own bind, so the holder is narrowed by type before the item is
     * passed on.
     */
    override fun onBindViewHolder(holder: ShortcutsItemHolder, position: Int) {
        val itemSC: ShortcutItem = shortcuts[position]
        
        when (holder) {
            is ShortcutsItemHolder.ShortcutsSmallItemHolder -> holder.bind(itemSC)
            is ShortcutsItemHolder.ShortcutsLargeItemHolder -> holder.bind(itemSC)
            is ShortcutsItemHolder.ShortcutsTextOnlyItemHolder -> holder.bind(itemSC)

        }
    }
}
