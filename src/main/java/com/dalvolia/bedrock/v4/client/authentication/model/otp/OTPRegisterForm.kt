/*
 * Carries an email, password and source for one-time-password registration, compared and hashed by
 * value rather than by identity.
 */
package com.dalvolia.bedrock.v4.client.authentication.model.otp

class OTPRegisterForm(
    val email: String,
    val password: String,
    val source: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OTPRegisterForm) return false

        if (email != other.email) return false
        if (password != other.password) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the three field hashes with multiplier 31, so forms that equals treats as equal
        // always produce the same hash.
        var result = email.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "OTPRegisterForm(email=$email, password=$password, source=$source)"
    }
}
