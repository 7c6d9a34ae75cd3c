package com.cylara.adapters.component

import androidx.annotation.LayoutRes

/**
 * One row of a component list: the layout to inflate (also its view type) and the components bound
 * into it. A row that binds itself implements [ComponentBinding]; rows holding players or web views
 * follow the screen's lifecycle through resume, pause and destroy.
 */
open class ComponentItem(
    val id: Long,
    val order: Long,
    @LayoutRes val layoutResId: Int,
    val components: List<Component<*>> = listOf()
) {
    open fun resume() {}

    open fun pause() {}

    open fun destroy() {}
}
