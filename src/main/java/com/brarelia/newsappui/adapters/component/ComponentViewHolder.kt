/*
 * Pairs a RecyclerView row view with the ComponentBinder that binds its components.
 */
package com.brarelia.newsappui.adapters.component

import android.support.v7.widget.RecyclerView
import android.view.View

class ComponentViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
    val binder = ComponentBinder(view, viewType)
}
