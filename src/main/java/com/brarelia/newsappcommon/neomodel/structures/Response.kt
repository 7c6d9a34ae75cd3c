/*
 * Base shape for feed responses, which expose only a typed entries list.
 */
package com.brarelia.newsappcommon.neomodel.structures

open class Response<out T> {
    private val id = ""
    private val title = ""
    val entries = emptyList<T>()
}
