/*
 * Collects system, title, creatives and extensions; the lists start empty and, being val, change
 * only by in-place mutation.
 */
package com.sky.core.player.addon.common.metadata

data class InLine(
    var system: String? = null,
    var title: String? = null,
    val errorList: MutableList<Any> = mutableListOf(),
    val impressionList: MutableList<Any> = mutableListOf(),
    val creativeList: MutableList<Creative> = mutableListOf(),
    val extensions: MutableList<Extension> = mutableListOf()
    )
