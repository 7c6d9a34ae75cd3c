/*
 * Wraps a banner module as a component row whose tile hosts a ComposeView. The row id is the
 * module's hash code and its order is 0.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.R
import com.cylara.composables.modules.BannerHolderItem
import com.cylara.model.modules.BannerModule

/**
 * A banner module, drawn by BannerHolderItem.
 */
class BannerHolder(private val module: BannerModule) :
    ComponentItem(module.hashCode().toLong(), 0L, R.layout.tile_banner_module), ComponentBinding {

    override fun bind(view: View) {
        view.findViewById<ComposeView>(R.id.compose_view_holder)?.apply {
            // The composition is disposed when the view tree's lifecycle owner is destroyed, not
            // when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { BannerHolderItem(module) }
        }
    }
}
