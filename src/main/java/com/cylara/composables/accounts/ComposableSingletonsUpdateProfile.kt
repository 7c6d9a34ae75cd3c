/*
 * Holds composable lambdas that each render one update-profile content composable with fixed
 * sample text and empty callbacks, so the screens can be drawn with no view model or navigation
 * behind them.
 */
package com.cylara.composables.accounts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

val lambda1Data: @Composable () -> Unit = {
    UpdateFirstnameContent(firstname = "Firstname", onUpdateClick = {}, modifier = Modifier)
}

val lambda2Data: @Composable () -> Unit = {
    UpdateEmailContent(
        email = "firstlastname@mail.example",
        onUpdateClick = { email, route, analytics -> },
        modifier = Modifier)
}

val lambda3Data: @Composable () -> Unit = {
    ConfirmWithPasswordContent(
        onUpdateClick = { password -> },
        modifier = Modifier)
}

/**
 * Passes an email string and two empty callbacks, one for confirming and one for resending the
 * code.
 */
val lambda4Data: @Composable () -> Unit = {
    ConfirmWithPasscodeContent(
        email = "demo@preview.example",
        onUpdateClick = {},
        onResendCodeClick = { },
        modifier = Modifier,
    )
}

/**
 * The callback takes the old and new password, but the lambda ignores both.
 */
val lambda5Data: @Composable () -> Unit = {
    UpdatePasswordContent(
        onUpdateClick = { oldPassword, newPassword -> },
        modifier = Modifier,
    )
}
