/*
 * Binds a list of components to subviews of one item view, looking each subview up by id once and
 * caching it. Call bindComponents before unbind, because unbind only walks the list kept from the
 * last bind.
 */
package com.brarelia.newsappui.adapters.component

import android.util.SparseArray
import android.view.View
import com.brarelia.newsappcommon.instrumentation.NBCLog

class ComponentBinder(val parentView: View, private val viewType: Int) {
    private val cachedViews = SparseArray<View>(4)
    private var boundComponents: List<Component<*>>? = null

    private fun getView(id: Int, optional: Boolean = false): View? {
        val view = when {
            // An id of 0 targets the item view itself, with no lookup or caching.
            id == 0 -> {
                parentView
            }

            cachedViews.indexOfKey(id) >= 0 -> {
                cachedViews.get(id)
            }

            else -> {
                val v = parentView.findViewById<View>(id)
                if (v == null && !optional) {
                    NBCLog.w("ComponentAdapter", "ComponentViewHolder for $viewType ${Integer.toHexString(hashCode())} no subview found in $parentView for id $id")
                }
                // A missing view is cached as null as well, so it is searched only once and its
                // component is skipped from then on.
                cachedViews.put(id, v)
                v
            }
        }

        return view
    }

    fun bindComponents(components: List<Component<*>>) {
        for (c in components) {
            val view = getView(c.viewId)
            if (view != null) {
                c.bind(view)
            }
        }

        boundComponents = components
    }

    fun unbind()
    {
        boundComponents?.let {
            for (c in it) {
                val view = getView(c.viewId)
                if (view != null) {
                    c.unbind(view)
                }
            }
        }
    }
}
