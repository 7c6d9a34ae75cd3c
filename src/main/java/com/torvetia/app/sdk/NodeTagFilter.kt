/*
 * Prunes a ViewNode tree in place, level by level, keeping only children whose tag is in the
 * requested list.
 */
package com.torvetia.app.sdk

object NodeTagFilter {
    fun pruneByTags(tags: ArrayList<String>, node: ViewNode) {
        // With no tags left, the node and everything under it is kept as it is.
        if (tags.size > 0) {
            val updatedChildren = ArrayList<ViewNode>()
            node.children.forEach {
                if (tags.contains(it.tag)) {
                    updatedChildren.add(it)
                }
            }

            node.children= updatedChildren
            // Each kept child takes one occurrence of its own tag out, so its descendants are
            // filtered by the other tags: tags [a, b] and a child tagged a pass [b] down to it.
            node.children.forEach {
                pruneByTags(ArrayList<String>(tags.filterNotNull()).apply { remove(it.tag) }, it)
            }
        }
    }
}
