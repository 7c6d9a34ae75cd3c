/*
 * Sorts subscription options by ascending position, so options with positions 3, 1 and 2 come out
 * ordered 1, 2, 3.
 */
package com.cylara.composables.subscriptions

import com.cylara.model.structures.Config
import kotlin.comparisons.compareValues

internal class SubscriptionOptionPositionComparator : Comparator<Config.SubscriptionOption> {
    override fun compare(a: Config.SubscriptionOption, b: Config.SubscriptionOption): Int =
        compareValues(a.position, b.position)
}
