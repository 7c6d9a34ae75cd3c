/*
 * Binds a shortcuts module tile: a header area plus a horizontal list of shortcut items. The
 * layout passed to ComponentItem and the binding chosen in bind both follow the module subtype, so
 * they name the same layout file. bind assigns the lateinit header binding first, then sets up the
 * header and accessibility text, then fills the list with a ShortcutsAdapter. The header binding
 * must be assigned before setupShortcutsHeaderBinder runs, because that method reads it.
 */
package com.cylara.adapters.component

import android.view.View

import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileHorizontalListModuleBinding
import com.cylara.databinding.TileLargeShortcutModuleBinding
import com.cylara.databinding.TileSmallShortcutModuleBinding
import com.cylara.databinding.TileTextOnlyShortcutModuleBinding
import com.cylara.model.modules.ShortcutsModule
import com.cylara.views.isGone

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Class responsible for horizontal Shortcuts  List.
 */
class ShortcutsHolder(private val module: ShortcutsModule, private val accentColor: String?) :
    ComponentItem(0L, 0L, getShortcutModuleLayout(module)), ComponentBinding, KoinComponent {
    
    /**
     * Header-and-list binding included in each subtype's layout; it is only valid after bind has
     * run.
     */
    private lateinit var binding: TileHorizontalListModuleBinding
    private val nbcApplication: NBCApplication by inject()
    private val headerBinder = BrandingHeaderBinder()
    
    /**
     * Bind the View UI element
     */
    override fun bind(view: View) {
        // Each subtype layout binding exposes the same included tileHeaderModule, so the rest of
        // the code does not depend on the subtype.
        binding = when (module.subType) {
            ShortcutsModule.SubType.SMALL -> TileSmallShortcutModuleBinding.bind(view).tileHeaderModule
            ShortcutsModule.SubType.TEXT_ONLY ->TileTextOnlyShortcutModuleBinding.bind(view).tileHeaderModule
            ShortcutsModule.SubType.LARGE -> TileLargeShortcutModuleBinding.bind(view).tileHeaderModule
            else -> TileLargeShortcutModuleBinding.bind(view).tileHeaderModule
        }
        
        setupShortcutsHeaderBinder()
        
        // A null items list stays null through the safe call, so both a null and an empty list
        // hide the list and leave its adapter unset; for [a, null, b] the adapter receives [a, b].
        module.items?.filterNotNull().also {
            binding.subitems.isGone = it.isNullOrEmpty()
            
            if (!it.isNullOrEmpty()) {
                binding.subitems.adapter = ShortcutsAdapter(it, module.subType)
                
            }
        }
    }
    
    /**
     * Chooses the header variant by subtype and sets the root content description from the header
     * text and the item count.
     */
    private fun setupShortcutsHeaderBinder() {
        // The header area is hidden only when both header and branding are null or empty; a module
        // with only branding still shows it.
        val headerTxt = if (module.header.isNullOrEmpty() && module.branding.isNullOrEmpty()) {
            binding.tileHorizontalHeaderContainer.isGone = true
            null
        } else {
            binding.tileHorizontalHeaderContainer.isGone = false
            // Text-only modules use the secondary header with no accent color, and other subtypes
            // use the primary header with its decoration line and the accent color.
            if (module.subType == ShortcutsModule.SubType.TEXT_ONLY) {
                binding.headerSecondary.root.isGone = false
                binding.header.root.isGone = true

                headerBinder.bindAndReturnHeaderDescription(
                    binding.headerSecondary.itemviewText, module.header,
                    binding.headerSecondary.logo, module.brandingData, binding.root
                )
            } else {
                binding.headerSecondary.root.isGone = true
                binding.header.root.isGone = false

                headerBinder.bindAndReturnHeaderDescription(
                    binding.header.itemviewText, module.header, binding.header.logo,
                    module.brandingData, binding.header.decoration.primaryLine, accentColor
                )
            }
        }
        // A hidden header yields a null description, which becomes an empty title in the
        // accessibility label.
        val moduleTypeTitle = headerTxt ?: ""
        // Null entries are filtered out of the adapter, so they are not counted here either.
        val childCount = module.items?.count { it != null } ?: 0
        binding.root.contentDescription = nbcApplication.getString(R.string.accessibility_label_module, moduleTypeTitle, childCount)
    }
    
    companion object {
        /**
         * Any subtype other than SMALL and TEXT_ONLY maps to the large layout, the same fallback
         * that bind uses.
         */
        fun getShortcutModuleLayout(module: ShortcutsModule): Int = when (module.subType) {
             ShortcutsModule.SubType.SMALL -> R.layout.tile_small_shortcut_module
            ShortcutsModule.SubType.TEXT_ONLY -> R.layout.tile_text_only_shortcut_module
            ShortcutsModule.SubType.LARGE -> R.layout.tile_large_shortcut_module
            else -> R.layout.tile_large_shortcut_module
        }
    }
}
