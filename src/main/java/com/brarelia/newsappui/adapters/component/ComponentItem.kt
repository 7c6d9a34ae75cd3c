/*
 * Describes one list row: a stable id, a sort order, a layout id used as the view type, and its
 * components.
 */
package com.brarelia.newsappui.adapters.component

open class ComponentItem(
        val id: Long,
        private val order: Long,
        val viewType: Int,
        val components: List<Component<*>> = listOf()
) : Comparable<ComponentItem> {

    init {
        if (viewType == 0) throw RuntimeException("You must pass an inflatable layout id as viewType")
    }

    constructor(id: Long,
                order: Long,
                viewType: Int,
                component: Component<*>
    ) : this(id, order, viewType, listOf(component))

    override fun compareTo(other: ComponentItem): Int {
        // Sorts by ascending order: orders 5 and 2 give 3, so the first item sorts after the
        // second.
        return (this.order - other.order).toInt()
    }
}
