package com.dalvolia.bedrock.v4.client

import com.dalvolia.bedrock.v4.core.failure.DependencyNotRegisteredException
import com.dalvolia.bedrock.v4.core.failure.EmailValidationException
import com.dalvolia.bedrock.v4.core.failure.RequiredFieldException
import com.dalvolia.bedrock.v4.core.locator.Container
import com.dalvolia.bedrock.v4.core.util.InternalAccessJWTDecoder
import com.dalvolia.bedrock.v4.session.model.JWTAccessTokenPayload

import kotlinx.serialization.json.Json

internal val jsonConfig =
    Json {
        // Unknown response fields are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
        // With coerceInputValues, a null or unknown enum value for a non-null property with a
        // default decodes to that default.
        coerceInputValues = true // Handle nulls more gracefully
    }

/**
 * A regular expression for validating email formats.
 *
 * This pattern ensures the input string:
 * - Starts with one or more characters consisting of letters (A-Z, a-z), digits (0-9), or certain special characters (+, _, ., -).
 * - Followed by an "@" symbol.
 * - Followed by one or more characters consisting of letters (A-Z, a-z), digits (0-9), dots (.), or hyphens (-).
 *
 * This does not impose a strict validation on top-level domains or subdomains but covers most common email formats.
 */
internal fun String.isValidEmail(): Boolean {
    // Anchored on both ends and needing exactly one "@", so "a@b" passes while "a@@b", "@b" and
    // "a@" fail. A dot or hyphen anywhere after "@" is accepted.
    val emailRegex = Regex("^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$")
    return this.matches(emailRegex)
}

/**
 * Validates that the receiver string is in a valid email format.
 *
 * The check uses [isValidEmail]: the email must start with one or more characters
 * (letters, digits, or certain special characters), followed by an "@" symbol,
 * and then one or more characters (letters, digits, dots, or hyphens).
 *
 * @throws EmailValidationException If the email does not match the regex pattern.
 */
internal fun String.validateEmail() {
    // An empty string fails the match, so it also throws here.
    if (!isValidEmail()) {
        throw EmailValidationException(
            "Invalid email format",
            IllegalArgumentException("Invalid email format"),
        )
    }
}

/**
 * Ensures that all required fields are not left blank.
 * @param fields One or more fields to validate, each paired with an error message if the field is blank.
 * @throws RequiredFieldException If any of the fields are blank.
 */
internal fun validateFields(vararg fields: Pair<String, String>) {
    // Fields are checked in order and the first blank one throws; the pairs after it are never
    // checked. A string of only whitespace counts as blank.
    fields.forEach { (value, errorMessage) ->
        if (value.isBlank()) {
            throw RequiredFieldException(errorMessage)
        }
    }
}

/**
 * Decodes the receiver JWT (JSON Web Token) string into its corresponding [JWTAccessTokenPayload] object.
 *
 * @return A [JWTAccessTokenPayload] object containing the parsed JWT payload fields.
 */
internal fun String.decodeJwt(): JWTAccessTokenPayload {
     // The decoder is looked up on each call rather than cached, so registering it late still
     // works.
     val decoder = Container.resolve(InternalAccessJWTDecoder::class)
         ?: throw DependencyNotRegisteredException(InternalAccessJWTDecoder::class)
    return decoder.decodeJwt(this)
}

/**
 * Checks, using the registered [InternalAccessJWTDecoder], whether the receiver payload has expired.
 *
 * @return `true` if the token is expired, otherwise `false`.
 */
internal fun JWTAccessTokenPayload.isExpired(): Boolean {
    // Whether the payload counts as expired is decided entirely by the registered decoder.
    val decoder = Container.resolve(InternalAccessJWTDecoder::class)
        ?: throw DependencyNotRegisteredException(InternalAccessJWTDecoder::class)
    return decoder.isExpired(this)
}
