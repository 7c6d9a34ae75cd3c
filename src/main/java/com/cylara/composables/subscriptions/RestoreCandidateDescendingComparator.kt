/*
 * Orders restore candidates newest first by passing b before a to compareValues on purchaseTime,
 * so purchase times 5, 9, 7 sort as 9, 7, 5.
 */
package com.cylara.composables.subscriptions

import kotlin.comparisons.compareValues

internal class RestoreCandidateDescendingComparator : Comparator<SubscriptionViewModel.RestoreCandidate> {
    override fun compare(
        a: SubscriptionViewModel.RestoreCandidate,
        b: SubscriptionViewModel.RestoreCandidate
    ): Int = compareValues(b.purchaseTime, a.purchaseTime)
}
