/*
 * Generic base whose entries default to empty when absent from the payload.
 */
package com.brarelia.newsappcommon.model.structures

import java.util.Collections

open class Response<T> {
    private val id: String = ""
    private val title: String = ""
    val entries: List<T> = Collections.emptyList()
}
