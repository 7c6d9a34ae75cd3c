/*
 * Gives the three states of one validation rule; only Checked counts as passing.
 */
package com.cylara.composables.subscriptions.components

sealed class ValidationState {
    object Empty: ValidationState()
    object Checked: ValidationState()
    object Error: ValidationState()
}
