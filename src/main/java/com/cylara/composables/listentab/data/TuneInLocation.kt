/*
 * Serializable longitude/latitude pair stored as strings; both fields have defaults, so decoding
 * can omit them.
 */
package com.cylara.composables.listentab.data

import kotlinx.serialization.Serializable

@Serializable
data class TuneInLocation(
    val longitude: String = "",
    val latitude: String = "",
)
