package com.cylara.adapters.component

import android.view.View
import androidx.core.view.ViewCompat
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileSnackMenuModuleBinding
import com.cylara.model.modules.SnackItem
import com.cylara.model.modules.SnackMenuModule
import com.cylara.views.setGone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Binds one snack menu module as a horizontal list of items under an optional branded header;
 * resetScroll returns that list to its first item.
 */
class SnackMenuHolder(
    private val module: SnackMenuModule,
    private val accentColor: String?
) : ComponentItem(0L, 0L, R.layout.tile_snack_menu_module), ComponentBinding, Scrollable, KoinComponent {
    private lateinit var binding: TileSnackMenuModuleBinding
    private val nbcApplication: NBCApplication by inject()
    private val headerBinder: BrandingHeaderBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TileSnackMenuModuleBinding.bind(view)
        bindHeader()
        // Null entries are dropped here, and the accessibility count in bindHeader skips them as
        // well.
        val subItems: List<SnackItem>? = module.items?.filterNotNull()
        // Hidden when the module has no usable items, so no stale list is shown.
        binding.subitems.setGone(subItems.isNullOrEmpty())
        if (!subItems.isNullOrEmpty()) {
            binding.subitems.let {
                // Turns off nested scrolling so the horizontal list does not pass scroll events up
                // to the enclosing vertical list.
                ViewCompat.setNestedScrollingEnabled(it, false)
                // swapAdapter with false discards the recycled view holders from the previous
                // adapter, so a reused view gets fresh holders.
                it.swapAdapter(SnackMenuAdapter(subItems), false)
            }
        }
    }

    private fun bindHeader() {
        val noHeader: Boolean =
            module.header.isNullOrEmpty() && module.branding.isNullOrEmpty()
        // Stays null when neither header nor branding is present; the label then uses an empty
        // string in its place.
        val headerDescription: String? = if (noHeader) {
            // When there are no header and branding then it should set these views with at least an empty string for best accessibility
            binding.tileHorizontalHeaderContainer.setGone(true)
            null
        } else {
            val description = headerBinder.bindAndReturnHeaderDescription(
                binding.headerSecondary.itemviewText,
                module.header,
                binding.headerSecondary.logo,
                module.brandingData,
                null,
                accentColor
            )
            binding.tileHorizontalHeaderContainer.setGone(false)
            description
        }
        // Skips null entries; for example, items [a, null, b] give 2 here, matching the 2 rows
        // shown.
        val numberOfItems: Int = module.items?.count { it != null } ?: 0
        binding.root.contentDescription =
            nbcApplication.getString(
                R.string.accessibility_label_module,
                headerDescription ?: "",
                numberOfItems,
            )
    }

    override fun resetScroll() {
        // The binding only exists after bind, so a reset before any bind does nothing.
        if (::binding.isInitialized) binding.subitems.smoothScrollToPosition(0)
    }
}
