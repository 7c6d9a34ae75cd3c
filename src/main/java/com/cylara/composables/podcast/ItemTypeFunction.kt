package com.cylara.composables.podcast

class ItemTypeFunction(
    val items: List<Any>
) : (Int) -> Any? {
    /**
     * The item is still read, so an out-of-range index throws here.
     */
    override fun invoke(index: Int): Any? {
        // All items share the default (null) content type
        items[index]
        return null
    }
}
