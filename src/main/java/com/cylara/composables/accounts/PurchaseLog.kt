/*
 * Prints each subscription purchase's products on its own line from a pair of purchase lists.
 */
package com.cylara.composables.accounts

import com.android.billingclient.api.Purchase

private fun logPurchases(pair: Pair<List<Purchase>, List<Purchase>>) {
    val (subscriptions, oneTimeProducts) = pair
    println(subscriptions.joinToString("\n") { purchase ->
        "  - ${purchase.products}"
    })
}
