/*
 * Checks a password against three rules and reports the result of each, so a form can show which
 * rules are met. The password passes only when all three are met.
 */
package com.cylara.identity.helpers

/** One password rule and whether the current input meets it. */
data class PasswordCondition(val rule: PasswordRule, val met: Boolean)

enum class PasswordRule { MinLength, LetterAndNumber, NotEmail }

data class PasswordValidationResponse(val conditions: List<PasswordCondition>) {
    val passwordOk: Boolean get() = conditions.all { it.met }
}

fun getPasswordOk(response: PasswordValidationResponse): Boolean = response.passwordOk

object PasswordValidation {
    private const val MIN_LENGTH = 8

    fun validatePassword(password: String, email: String): PasswordValidationResponse =
        PasswordValidationResponse(
            listOf(
                PasswordCondition(PasswordRule.MinLength, password.length >= MIN_LENGTH),
                PasswordCondition(
                    PasswordRule.LetterAndNumber,
                    password.any { it.isLetter() } && password.any { it.isDigit() }
                ),
                PasswordCondition(
                    PasswordRule.NotEmail,
                    email.isEmpty() || !password.contains(email.substringBefore('@'), ignoreCase = true)
                )
            )
        )
}
