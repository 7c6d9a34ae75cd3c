/*
 * Shows a password-reset form where the user enters an e-mail address and asks the view model to
 * send a reset link. ResetPasswordScreen reads the current e-mail from the view model state, wraps
 * the send action with a click-tracking call, and passes both to ResetPasswordContent. The content
 * keeps its own saved copy of the text and its validity, seeded from that e-mail. The button and
 * the keyboard Done action share one handler, which acts only while the input is marked valid.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.EmailInput
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.isValidEmail
import com.cylara.ui.theme.SubscriptionColorTheme

@Composable
fun ResetPasswordScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current

    // Reading value during composition makes this screen recompose whenever the view model emits a
    // new state; collection pauses while the lifecycle is below STARTED.
    val uiState = viewModel.state.collectAsStateWithLifecycle().value
    val email = uiState.email

    // The click is tracked before resetPassword is called, so it is logged for every send that
    // gets past the validity check.
    val onSendEmailClick: (String) -> Unit = {
        analytics.trackPageClick(AnalyticsPageClickedType.SEND_EMAIL.value)
        viewModel.resetPassword(it)
    }

    ResetPasswordContent(
        email = email,
        onSendEmailClick = onSendEmailClick,
        modifier = modifier,
    )
}

@Composable
private fun ResetPasswordContent(
    email: String,
    onSendEmailClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The initializer runs only when there is no saved value, so later changes to email in the
    // view model state do not overwrite what the user has typed.
    val emailText = rememberSaveable { mutableStateOf(email) }
    // Like emailText this is saved across configuration changes, so after recreation the button
    // state matches the restored text in the field.
    val emailValid = rememberSaveable { mutableStateOf(email.isValidEmail()) }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Sends the reset link only when the entered e-mail is valid
    val keyboardAction = {
        if (emailValid.value) {
            // Focus is cleared and the keyboard hidden before sending, so the field loses its
            // cursor whether the send came from the button or from the keyboard's Done key.
            focusManager.clearFocus()
            keyboard?.hide()
            onSendEmailClick(emailText.value)
        }
    }

    Column(
        modifier = modifier
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Header(
                    title = "Reset Password",
                    subtitle = null,
                )
                Text(
                    text = stringResource(R.string.reset_password_email_link_will_be_sent_text),
                    modifier = Modifier
                        .padding(horizontal = 10.dp),
                    style = TextStyles.tertiaryText(),
                )
            }
            // EmailInput reports the text and its validity together, so emailValid follows the
            // component's own check rather than calling isValidEmail here.
            EmailInput(
                email = emailText.value,
                onEmailChanged = { value, isValid ->
                    emailText.value = value
                    emailValid.value = isValid
                },
                modifier = Modifier.fillMaxWidth(),
                focusedColor = SubscriptionColorTheme.color.inputAccent,
                errorColor = SubscriptionColorTheme.color.inputError,
                imeAction = ImeAction.Done,
                onImeAction = { keyboardAction() }
            )
        }

        // The button is disabled while the address is invalid. The handler repeats that check, so
        // both the button and the Done key are guarded.
        PrimaryButton(
            text = "Send Email",
            onClick = keyboardAction,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp),
            enabled = emailValid.value
        )
    }
}
