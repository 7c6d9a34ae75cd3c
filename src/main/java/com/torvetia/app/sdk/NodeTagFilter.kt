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
            val updatedTags = ArrayList<String>()
            updatedTags.addAll(tags.filterNotNull())
            node.children.forEach {
                if (tags.contains(it.tag)) {
                    updatedChildren.add(it)
                    // Each match removes one occurrence of its tag, so descendants are filtered
                    // only by the tags not yet matched: tags [a, b] and a child tagged a pass [b]
                    // down to that child.
                    updatedTags.remove(it.tag)
                }
            }

            node.children= updatedChildren
            node.children.forEach {
                pruneByTags(ArrayList<String>(tags.filterNotNull()).apply { remove(it.tag) }, it)
            }
        }
    }
}
