/*
 * Binds a promo module tile by filling its header and branding area, then showing the module's
 * non-null items in a horizontal RecyclerView backed by PromoAdapter, or hiding that list when
 * there is nothing to show. bind must run before setupPromoHeaderBinder, since it assigns the
 * lateinit binding that method reads.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.core.view.ViewCompat
import com.cylara.R
import com.cylara.databinding.TilePromoModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.PromoModule
import com.cylara.views.setGone

class PromoHolder(
    private val module: PromoModule,
    private val accentColor: String?
) : ComponentItem(
    0L, 0L, R.layout.tile_promo_module
), ComponentBinding {

    private lateinit var binding: TilePromoModuleBinding
    private val headerBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TilePromoModuleBinding.bind(view)

        setupPromoHeaderBinder()

        // Null entries are dropped for the adapter, and both accessibility labels count only the
        // shown items. A list of [a, null, b] therefore shows and announces two tiles.
        val promoItems = module.items?.filterNotNull()

        binding.tileHorizontalList.subitems.setGone(promoItems.isNullOrEmpty())
        if (!promoItems.isNullOrEmpty()) {
            // With nested scrolling off, the inner horizontal list does not take part in nested
            // scrolling with its parents.
            ViewCompat.setNestedScrollingEnabled(binding.tileHorizontalList.subitems, false)
            binding.tileHorizontalList.subitems.adapter = PromoAdapter(promoItems, module.subType, module.header ?: "")
            binding.tileHorizontalList.horizontalListModuleAccessibilityOverlay.contentDescription =
                AppModule.context.getString(
                    R.string.accessibility_label_horizontal_list_module,
                    module.header ?: "Header",
                    promoItems.size
                )
        }
    }

    private fun setupPromoHeaderBinder() {
        // The header container is hidden only when both the header text and the branding are null
        // or empty. Otherwise headerBinder fills the text, logo and accent line and returns the
        // description used for the module's label, and only the primary header is shown.
        val header = if (module.header.isNullOrEmpty() && module.branding.isNullOrEmpty()) {
            binding.tileHorizontalList.tileHorizontalHeaderContainer.setGone(true)
            null
        } else {
            binding.tileHorizontalList.tileHorizontalHeaderContainer.setGone(false)
            // header with branding info
            val description = headerBinder.bindAndReturnHeaderDescription(
                binding.tileHorizontalList.header.itemviewText,
                module.header,
                binding.tileHorizontalList.header.logo,
                module.brandingData,
                binding.tileHorizontalList.header.decoration.primaryLine,
                accentColor,
            )
            binding.tileHorizontalList.headerSecondary.root.setGone(true)
            binding.tileHorizontalList.header.root.setGone(false)
            description
        }

        // With null items the count is 0, and a hidden header leaves an empty string in the label.
        val itemCount = module.items?.count { it != null } ?: 0
        binding.root.contentDescription = AppModule.context.getString(
            R.string.accessibility_label_module,
            header ?: "",
            itemCount
        )
    }
}
