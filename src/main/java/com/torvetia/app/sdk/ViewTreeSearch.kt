/*
 * Depth-first searches over the simplified ViewNode tree and over real Android View hierarchies,
 * matching tags or simple class names without regard to case.
 */
package com.torvetia.app.sdk

import android.view.View
import android.view.ViewGroup

object ViewTreeSearch {
    fun findNodeByTag(tag: String, node: ViewNode): ViewNode? {
        if (node.tag.equals(tag, true)) {
            return node
        }

        var result: ViewNode? = null
        // Every child is searched and later matches overwrite earlier ones, so the last match in
        // child order is returned, while a matching node itself takes precedence over its
        // descendants.
        node.children.forEach { node ->
            findNodeByTag(tag, node)?.let {
                result = it
            }
        }
        return result
    }

    fun findViewByClassName(name: String, node: View): View? {
        if (node.javaClass.simpleName.equals(name, true)) {
            return node
        }

        getChildViews(node).forEach { child ->
            findViewByClassName(name, child)?.let {
                // Returns the first match in pre-order and stops the search there.
                return it
            }
        }
        return null
    }

    fun getChildViews(view: View): List<View> {
        val children = ArrayList<View>()

        if (view is ViewGroup) {
            for (i in 0..view.childCount) {
                view.getChildAt(i)?.let {
                    children.add(it)
                }
            }

        }

        return children
    }

}
