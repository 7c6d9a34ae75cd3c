/*
 * Binds a vertical video module into the Compose host view of its tile layout, tagging that view
 * and setting the module item composable as its content on every bind.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.R
import com.cylara.composables.modules.VerticalVideoModuleItem
import com.cylara.databinding.TileVerticalVideoComposeModuleBinding
import com.cylara.model.modules.VerticalVideoModule

class VerticalVideoComposeHolder(
    private val module: VerticalVideoModule
) : ComponentItem(module.hashCode().toLong(), 0L, R.layout.tile_vertical_video_compose_module),
    ComponentBinding {

    override fun bind(view: View) {
        val binding = TileVerticalVideoComposeModuleBinding.bind(view)
        binding.composeViewHolder.apply {
            this.tag = "COMPOSE_VERTICAL_VIDEO_VIEW_TAG"
            // Disposing only when the view tree's lifecycle is destroyed keeps the composition
            // alive while the view is detached and reattached during scrolling.
            this.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                VerticalVideoModuleItem(module)
            }
        }
    }

    companion object
}
