/*
 * Row holders for the shortcut items, one subclass per row layout, sharing helpers for the title
 * text, the tease image and the click handling. Large and small rows show a title and an image,
 * and text-only rows show only a title, which is passed through a length helper first. Every row's
 * click posts a route event carrying the item id and reports a tracking event with a location
 * label and the row's one-based position.
 */
package com.cylara.adapters.component

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileShortcutsModuleLargeItemBinding
import com.cylara.databinding.TileShortcutsModuleSmallItemBinding
import com.cylara.databinding.TileShortcutsModuleTextOnlyItemBinding
import com.cylara.image.NBCImageView
import com.cylara.injection.AppModule
import com.cylara.model.modules.ShortcutItem
import com.cylara.utils.NBCStringUtils

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

sealed class ShortcutsItemHolder(binding: ViewBinding) : RecyclerView.ViewHolder(binding.root), KoinComponent {
    
    /**
     * Injected through Koin; the text-only row reads its title length limit from this
     * application's resources.
     */
    protected val nbcApplication: NBCApplication by inject()
    
    /**
     * A null title is shown as an empty string, so a reused row does not keep the previous item's
     * text.
     */
    protected fun bindItemHeader(text: String?, headerTextView: TextView) {
        headerTextView.text = text ?: ""
    }
    
    protected fun bindItemTease(item: ShortcutItem, teaseImageView: NBCImageView) {
        // The imageURL url is preferred, and tease is used when imageURL or its url is null.
        val teaseUrl: String? = item.imageURL?.url ?: item.tease
        teaseImageView.setImage(teaseUrl)
    }
    
    /**
     * The position is captured when the row is bound, not when it is clicked, so the tracked value
     * reflects the bind-time position; position 0 with id "x" is tracked as "1:x".
     */
    protected fun bindClickListener(itemId: String?, view: View, location: String, position: Int) {
        view.setOnClickListener {
            AppModule.eventBus.post(MainActivity.RouteFrontEvent(itemId))
            AppModule.eventTracker.trackClickModalEvent(location, "${position + 1}:${itemId}")
        }
    }
    
    class ShortcutsLargeItemHolder(private val binding: TileShortcutsModuleLargeItemBinding) :
        ShortcutsItemHolder(binding) {
        
        fun bind(item: ShortcutItem) {
            bindItemHeader(item.header, binding.shortcutTitle)
            bindItemTease(item, binding.itemviewIcon)

            //bind click listener
            bindClickListener(item.id, itemView, "shortcut_large", bindingAdapterPosition)
        }
    }
    
    class ShortcutsSmallItemHolder(private val binding: TileShortcutsModuleSmallItemBinding) :
        ShortcutsItemHolder(binding) {
        
        fun bind(item: ShortcutItem) {
            bindItemHeader(item.header, binding.shortcutTitle)
            bindItemTease(item, binding.itemviewIcon)
            
            //bind click listener
            bindClickListener(item.id, itemView, "shortcut_small", bindingAdapterPosition)
            
        }
    }
    
    class ShortcutsTextOnlyItemHolder(private val binding: TileShortcutsModuleTextOnlyItemBinding) :
        ShortcutsItemHolder(binding) {
        
        /**
         * Non-empty headers are passed with the shortcut_text_only_title_max_length integer
         * resource to appendEllipsisBasedOnMaxLength, while null or empty headers pass through
         * unchanged and end up as empty text.
         */
        fun bind(item: ShortcutItem) {
            val header = item.header
            val title = if (!header.isNullOrEmpty()) {
                NBCStringUtils.appendEllipsisBasedOnMaxLength(
                    header,
                    nbcApplication.resources.getInteger(R.integer.shortcut_text_only_title_max_length)
                )
            } else {
                header
            }
            bindItemHeader(title, binding.shortcutTitle)
            
            //bind click listener
            bindClickListener(item.id, itemView, "shortcut_textonly", bindingAdapterPosition)
            
        }
    }
    
}
