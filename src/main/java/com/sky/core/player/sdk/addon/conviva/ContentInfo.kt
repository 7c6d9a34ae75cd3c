/*
 * Extension helpers for string-keyed maps with nullable values. They either skip an entry (when
 * the value is null, or is not true) or store the string "NA" in place of null.
 */
package com.sky.core.player.sdk.addon.conviva

fun MutableMap<String, Any?>.putUnlessNull(
    key: String,
    value: Any?
) = this
    .takeIf { value != null }
    ?.put(key, value)

fun MutableMap<String, Any?>.putIfTrue(
    key: String,
    value: Boolean?,
) = this
    .takeIf { (value?.let { it } ?: false) == true }
    ?.put(key, value)

fun MutableMap<String, Any?>.putAndDefaultToNA(
    key: String,
    value: Any?,
) = this.put(key, if (value == null) "NA" else value)

fun MutableMap<String, Any?>.putAllAndDefaultToNA(from: Map<String, Any?>) {
    from.forEach {
        this.putAndDefaultToNA(it.key, it.value ?: "NA")
    }
}
