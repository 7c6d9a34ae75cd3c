/*
 * Holds a refresh token's expiry: an expired flag, the expiry instant and a private preformatted
 * text. Equality and hashing cover all three, so two states with the same instant but different
 * text are unequal.
 */
package com.dalvolia.bedrock.v4.session

import kotlinx.datetime.Instant

class RefreshTokenState(
    val isExpired: Boolean,
    val expiryTime: Instant,
    private val formattedExpiryTime: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RefreshTokenState) {
            return false
        }
        if (isExpired != other.isExpired) {
            return false
        }
        if (expiryTime != other.expiryTime) {
            return false
        }
        if (formattedExpiryTime != other.formattedExpiryTime) {
            return false
        }
        return true
    }

    /**
     * Folds isExpired, expiryTime and the text in that order, as 31 * result + hash.
     */
    override fun hashCode(): Int {
        var result = isExpired.hashCode()
        result = (31 * result) + expiryTime.hashCode()
        result = (31 * result) + formattedExpiryTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "RefreshTokenState(isExpired=$isExpired, expiryTime=$expiryTime, formattedExpiryTime=$formattedExpiryTime)"
    }
}
