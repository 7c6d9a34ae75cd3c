/*
 * Pairs an item index with a scroll offset, compared by value.
 */
package com.cylara.composables

data class KeyParams(val index: Int, val scrollOffset: Int)
