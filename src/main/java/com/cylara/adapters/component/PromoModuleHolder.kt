/*
 * Binds a promo module tile: the header text, plus a nested RecyclerView of the module's non-null
 * items. The list is hidden when there are no items.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.model.modules.PromoModule
import com.cylara.views.setGone

class PromoModuleHolder(private val module: PromoModule) : ComponentItem(0, 0, R.layout.tile_promo_module), ComponentBinding {

    override fun bind(view: View) {
        val textView = view.findViewById<AppCompatTextView>(R.id.itemview_text)
        textView.text = module.header

        // Null entries are dropped, so [a, null] becomes [a]. A null items list stays null.
        val list = module.items?.filterNotNull()

        view.findViewById<RecyclerView>(R.id.subitems).setGone(list == null || list.isEmpty())

        if (list != null && list.isNotEmpty()) {
            // Nested scrolling is turned off so the inner list does not take scroll gestures from
            // the outer list.
            ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.subitems), false)
            // A new adapter is created on every bind. Passing false keeps the existing child views
            // instead of removing and recycling them first.
            view.findViewById<RecyclerView>(R.id.subitems).swapAdapter(PromoModuleAdapter(list), false)
        }

    }

}
