/*
 * Holds the results of three password rules, and treats the password as valid only when all three
 * are Checked.
 */
package com.cylara.composables.subscriptions.components

data class PasswordValidationState(
    val isMinimumLength: ValidationState = ValidationState.Empty,
    val containsLetter: ValidationState = ValidationState.Empty,
    val containsNumber: ValidationState = ValidationState.Empty,
) {
    /**
     * Evaluated once when the object is built, so Empty or Error on any rule makes this false.
     */
    val isValid: Boolean =
        isMinimumLength is ValidationState.Checked &&
            containsLetter is ValidationState.Checked &&
            containsNumber is ValidationState.Checked
}
