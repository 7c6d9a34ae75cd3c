package com.cylara.composables.accounts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Fixed sample values with no-op callbacks, so each content composable can render without a view
 * model.
 */
val lambda1Data: @Composable () -> Unit = {
    UpdateFirstnameContent(firstname = "Firstname", onUpdateFirstname = {}, modifier = Modifier)
}

/**
 * The navigate callback ignores its email, route and analytics arguments, so this never leaves the
 * screen.
 */
val lambda2Data: @Composable () -> Unit = {
    UpdateEmailContent(
        email = "firstlastname@mail.example",
        onNavigate = { email, route, analytics -> },
        modifier = Modifier)
}

val lambda3Data: @Composable () -> Unit = {
    ConfirmWithPasswordContent(
        onContinue = { password -> },
        modifier = Modifier)
}

val lambda4Data: @Composable () -> Unit = {
    ConfirmWithPasscodeContent(
        email = "demo@preview.example",
        onContinue = {},
        onResend = { },
        modifier = Modifier,
    )
}

val lambda5Data: @Composable () -> Unit = {
    UpdatePasswordContent(
        onBack = { oldPassword, newPassword -> },
        modifier = Modifier,
    )
}
