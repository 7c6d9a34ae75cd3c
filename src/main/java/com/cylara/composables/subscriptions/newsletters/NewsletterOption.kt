package com.cylara.composables.subscriptions.newsletters

/**
 * One row of the newsletter list: [index] is the newsletter's position in [getManagedNewsletters],
 * [groupId] the string resource naming the group it is listed under.
 */
data class NewsletterOption(
    val index: Int,
    val newsletterId: String,
    val title: String,
    val description: String,
    val groupId: Int,
    val isChecked: Boolean,
    val isExclusive: Boolean,
    val isDisabled: Boolean,
    val sampleUrl: String? = null,
)
