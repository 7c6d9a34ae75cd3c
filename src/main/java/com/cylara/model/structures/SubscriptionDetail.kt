/*
 * Holds one subscription's display fields and builds its price label, falling back to the raw
 * price label or the plan name when the amount cannot be formatted.
 */
package com.cylara.model.structures

import java.text.NumberFormat
import java.util.Currency

data class SubscriptionDetail(
    val subscriptionSource: String,
    val subscriptionStatus: String,
    val subscriptionStatusDescription: String,
    val nextBillingDate: String,
    val billingPlan: String,
    val isActive: Boolean,
    val autoRenew: Boolean,
    val period: String,
    val amountBilled: Double?,
    val currency: String?,
    val productId: String?,
    val priceLabel: String?
) {

    /**
     * The label is the formatted amount plus the capitalized plan. For example, 9.99 with USD and
     * "monthly" gives "$9.99 Monthly" in a US default locale.
     */
    fun formattedLabel(): String {
        return runCatching {
            val currencyValue = currency ?: throw IllegalStateException("Missing currency")
            val formatter = NumberFormat.getCurrencyInstance().apply {
                this.currency = Currency.getInstance(currencyValue)
            }
            // A null amount makes format throw, as does a missing or unknown currency code.
            // runCatching turns these failures into the fallback path: priceLabel first, then
            // billingPlan, then an empty string.
            val amountLabel = formatter.format(amountBilled)
            val periodLabel = billingPlan.replaceFirstChar { it.uppercase() }
            "$amountLabel $periodLabel"
        }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: priceLabel?.takeIf { it.isNotBlank() }
            ?: billingPlan.takeIf { it.isNotBlank() }
            .orEmpty()
    }
}
