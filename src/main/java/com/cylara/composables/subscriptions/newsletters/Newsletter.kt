/*
 * Plain data holder for one newsletter; equality and copy come from the data class.
 */
package com.cylara.composables.subscriptions.newsletters

internal data class Newsletter(
    val id: Int,
    val newsletterId: String,
    val title: String,
    val description: String,
    val image: String,
    val isExclusive: Boolean,
    val sampleUrl: String?
)
