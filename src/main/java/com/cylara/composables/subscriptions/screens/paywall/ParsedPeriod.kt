/*
 * Holds a billing period as a count of units with value equality, so two instances with the same
 * duration and unit compare equal.
 */
package com.cylara.composables.subscriptions.screens.paywall

class ParsedPeriod(
    val duration: Int,
    val unit: BillingPeriodUnit
) {
    companion object {
        /**
         * This sentinel has zero duration and an UNKNOWN unit. Because equals compares fields, any
         * ParsedPeriod(0, UNKNOWN) equals it.
         */
        val Invalid = ParsedPeriod(0, BillingPeriodUnit.UNKNOWN)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParsedPeriod) return false

        if (duration != other.duration) return false
        if (unit != other.unit) return false

        return true
    }

    override fun hashCode(): Int {
        // This combines the same two fields that equals checks, so equal periods hash alike.
        var result = duration.hashCode()
        result = 31 * result + unit.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParsedPeriod(duration=$duration, unit=$unit)"
    }
}
