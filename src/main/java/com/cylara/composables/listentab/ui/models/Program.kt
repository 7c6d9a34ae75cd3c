/*
 * Holds a program's title and tease, both optional, so either JSON key may be absent.
 */
package com.cylara.composables.listentab.ui.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Program(
    @SerialName("title")
    val title: String? = null,
    @SerialName("tease")
    val tease: String? = null
)
