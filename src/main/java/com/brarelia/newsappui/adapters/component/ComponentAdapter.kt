/*
 * Connects the core adapter to ComponentItem rows through a ComponentPresenter built from the
 * configurator, which defaults to doing nothing, while animateInit defaults to false.
 */
package com.brarelia.newsappui.adapters.component

import com.brarelia.newsappui.adapters.core.Collector
import com.brarelia.newsappui.adapters.core.CoreAdapter

open class ComponentAdapter @JvmOverloads constructor(
        collector: Collector<ComponentItem>,
        configurator: (ComponentViewHolder) -> Unit = {},
        animateInit: Boolean = false):
        CoreAdapter<ComponentItem, ComponentViewHolder>(ComponentPresenter(configurator), collector, animateInit)
