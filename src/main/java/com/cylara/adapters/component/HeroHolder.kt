/*
 * Wraps a hero module as a component row. Unlike the banner row, the layout is passed in, so each
 * hero subtype gets its own tile around the same Compose content. The id is the module's hash code
 * and the order is 0.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.annotation.LayoutRes
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.R
import com.cylara.composables.modules.HeroModuleItem
import com.cylara.model.modules.HeroModule

/**
 * The lead module of a front, drawn by HeroModuleItem in the layout of its subtype.
 */
class HeroHolder(private val module: HeroModule, @LayoutRes layoutResId: Int) :
    ComponentItem(module.hashCode().toLong(), 0L, layoutResId), ComponentBinding {

    /**
     * Does nothing unless the given layout contains compose_view_holder.
     */
    override fun bind(view: View) {
        view.findViewById<ComposeView>(R.id.compose_view_holder)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { HeroModuleItem(module) }
        }
    }
}
