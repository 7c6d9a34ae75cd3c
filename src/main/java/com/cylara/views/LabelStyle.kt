package com.cylara.views

import com.cylara.model.structures.ContentItem

/**
 * How an item's label is drawn: a red pill, highlighted text, or plain.
 */
enum class LabelStyle { RED, HIGHLIGHT, DEFAULT }

/**
 * Breaking items are highlighted.
 */
fun ContentItem.shouldBeHighlighted(): Boolean = breaking == true

fun labelStyle(item: ContentItem): LabelStyle = when {
    item.showRedLabel == true -> LabelStyle.RED
    item.shouldBeHighlighted() -> LabelStyle.HIGHLIGHT
    else -> LabelStyle.DEFAULT
}
