/*
 * Converts a billing library ProductDetails into the Subscription model, mapping each subscription
 * offer, its pricing phases and any installment plan field by field.
 */
package com.cylara.subscriptions.models

import com.android.billingclient.api.ProductDetails

/**
 * A blank description becomes null, and missing subscription offer details yield an empty offer
 * list rather than null.
 */
internal fun ProductDetails.asDomainSubscription() = Subscription(
    id = productId,
    title = title,
    name = name,
    description = description
        .takeUnless { it.isBlank() },
    offerDetails = subscriptionOfferDetails.orEmpty().map {
        OfferDetails(
            id = it.offerId,
            token = it.offerToken,
            basePlanId = it.basePlanId,
            tags = it.offerTags,
            pricingPhases = it.pricingPhases.pricingPhaseList.map {
                // priceAmount divides micros by one million, so 4_990_000 becomes 4.99; the micros
                // value is kept alongside it unchanged.
                PricingPhase(
                    price = it.formattedPrice,
                    priceAmount = it.priceAmountMicros / 1_000_000.0,
                    priceAmountMicros = it.priceAmountMicros,
                    priceCurrencyCode = it.priceCurrencyCode,
                    billingCycleCount = it.billingCycleCount,
                    billingPeriod = it.billingPeriod,
                    recurrenceMode = it.recurrenceMode,
                )
            },
            installmentPlanDetails = it.installmentPlanDetails?.let { plan ->
                InstallmentPlanDetails(
                    commitmentPaymentsCount = plan.installmentPlanCommitmentPaymentsCount,
                    subsequentCommitmentPaymentsCount = plan.subsequentInstallmentPlanCommitmentPaymentsCount
                )
            }
        )
    }
)
