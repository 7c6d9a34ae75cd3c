/*
 * Tells the core adapter how to handle ComponentItem rows. The id and view type come from the
 * item, binding and detaching go to the holder's binder, and each new holder passes through the
 * configurator.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappui.adapters.core.Presenter

open class ComponentPresenter(private val configurator: (ComponentViewHolder) -> Unit) : Presenter<ComponentItem, ComponentViewHolder> {
    override fun getItemId(item: ComponentItem): Long = item.id

    override fun present(item: ComponentItem?, holder: ComponentViewHolder) {
        // The item must not be null here, because a null item throws.
        holder.binder.bindComponents(item!!.components)
    }

    override fun detach(holder: ComponentViewHolder) {
        holder.binder.unbind()
    }

    override fun getViewType(item: ComponentItem): Int = item.viewType

    override fun createViewHolder(parent: View, viewType: Int): ComponentViewHolder {
        val viewHolder = ComponentViewHolder(parent, viewType)
        configurator(viewHolder)
        return viewHolder
    }
}
