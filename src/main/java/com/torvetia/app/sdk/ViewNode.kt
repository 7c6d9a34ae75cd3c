/*
 * Mutable tree node for a simplified view hierarchy, where addChild and removeChild keep each
 * child's parent link in step with the children list.
 */
package com.torvetia.app.sdk

import android.graphics.Rect

/**
 * Simplified view node for building a tree representation of the view hierarchy
 */
data class ViewNode(
    var frame: Rect,
    var clipsToBounds: Boolean,
    var alpha: Float,
    var hidden: Boolean,
    var clearBg: Boolean,
    var tag: String,
    var parent: ViewNode?,
    var name: String,
    var width: Int,
    var height: Int
) {
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var hashValue : String
    var children = ArrayList<ViewNode>()

    fun removeChild(child: ViewNode) {
        if (children.contains(child)) {
            child.parent = null
            children.remove(child)
        }
    }

    /**
     * Here children is the parameter, which shadows the field, and each removal still goes through
     * removeChild on this node.
     */
    fun removeChildren(children: ArrayList<ViewNode>) {
        children.forEach {
            removeChild(it)
        }
    }

    fun addChild(child: ViewNode) {
        if (!children.contains(child)) {
            child.parent = this
            children.add(child)
        }
    }
}
