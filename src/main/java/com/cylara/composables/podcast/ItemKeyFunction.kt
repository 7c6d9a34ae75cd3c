/*
 * Maps a list index to a key computed from that item.
 */
package com.cylara.composables.podcast

class ItemKeyFunction(
    val items: List<Any>,
    val key: (index: Int, item: Any) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
