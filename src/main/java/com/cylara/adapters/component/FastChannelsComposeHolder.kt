/*
 * Shows a fast channels module as Compose content inside a list item. The item id comes from the
 * module's hash code and the order is always 0, so modules with equal hash codes share an id. On
 * bind it tags the compose view with a fixed string and keeps the composition until the view
 * tree's lifecycle is destroyed. It then renders FastChannelModuleItem with the module and the
 * local news manager held by AppModule.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.R
import com.cylara.composables.modules.FastChannelModuleItem
import com.cylara.databinding.TileFastchannelsComposeModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.FastChannelsModule

class FastChannelsComposeHolder(private val module: FastChannelsModule) :
    ComponentItem(module.hashCode().toLong(), 0L, R.layout.tile_fastchannels_compose_module),
    ComponentBinding {

    override fun bind(view: View) {
        TileFastchannelsComposeModuleBinding.bind(view).composeViewHolder.apply {
            tag = "COMPOSE_FASTCHANNELS_VIEW_TAG"
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                FastChannelModuleItem(module, AppModule.localNewsManager)
            }
        }
    }

    companion object
}
