/*
 * Declares an empty private class with no parameters or members.
 */
package com.cylara.composables.subscriptions.screens

private class PasscodeParameters(
)
