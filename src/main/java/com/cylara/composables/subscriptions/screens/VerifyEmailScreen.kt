/*
 * Shows a screen where the user enters a six-digit passcode sent to their email. VerifyEmailScreen
 * takes the email from the view model's state and watches the view model's events to raise an
 * error flag. It passes verify and resend callbacks into VerifyEmailContent, which holds the
 * entered code and the legal checkbox state. The Continue button and the keyboard Go action run
 * the same guarded handler. Each verify attempt clears the error flag first, and a later Error
 * event sets it again.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.LegalAgreement
import com.cylara.composables.subscriptions.components.OTPInputText
import com.cylara.ui.theme.LocalSubscriptionColors
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.SubscriptionColorTheme

@Composable
fun VerifyEmailScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    val analytics = LocalAnalytics.current
    // The email is re-read from the lifecycle-aware state on every recomposition, so both
    // callbacks below send whatever address the state holds at click time.
    val email = viewModel.state.collectAsStateWithLifecycle().value.email
    // Plain remember, not rememberSaveable, so the error flag resets to false when the composable
    // is recreated, for example after a configuration change.
    var isError by remember { mutableStateOf(false) }

    // Keyed on viewModel, so the collector restarts only when a different view model instance is
    // passed in. Events other than Error are ignored. Nothing in this collector ever sets isError
    // back to false.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is SubscriptionViewModel.Event.Error -> isError = true
                else -> {}
            }
        }
    }

    // The verify callback clears isError before calling verifyPasscode, so the message from the
    // last failed attempt hides while the new one is pending. If the view model emits Error again,
    // the collector above turns it back on.
    VerifyEmailContent(
        email = email,
        onVerifyPasscode = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            isError = false
            viewModel.verifyPasscode(email, it)
        },
        onResendPasscode = {
            analytics.trackPageClick(AnalyticsPageClickedType.RESEND_CODE.value)
            viewModel.onRequestPasscode(email)
        },
        modifier = modifier,
        isError = isError
    )
}

@Composable
fun VerifyEmailContent(
    email: String,
    onVerifyPasscode: (String) -> Unit,
    onResendPasscode: () -> Unit,
    modifier: Modifier = Modifier,
    isError: Boolean = false,
    showLegal: Boolean = false,
    initialCode: String = ""
) {
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered so that OTPInputText gets the same FocusRequester on every recomposition.
    val focusRequester = remember { FocusRequester() }
    val info = LocalSubscriptionInfo.current
    val module = LocalSubscriptionColors.current

    // TextFieldValue.Saver keeps both the text and the cursor selection across recreation.
    // initialCode is used only the first time the state is created.
    var codeValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(initialCode))
    }

    // Unlike codeValue, this flag is not saveable, so a checked agreement becomes unchecked when
    // the composable is recreated.
    var isLegalAccepted by remember { mutableStateOf(false) }
    // Continue needs a complete six-digit code and, when shown, an accepted legal agreement.
    val canContinue by remember {
        // derivedStateOf recomputes when codeValue or isLegalAccepted changes, but readers
        // recompose only when the result flips. The check is on length alone: with showLegal
        // false, "12345" gives false and "123456" gives true.
        derivedStateOf { codeValue.text.length == 6 && (!showLegal || isLegalAccepted) }
    }

    // canContinue is checked again here because the keyboard Go action calls this handler even
    // when the button is disabled. Focus is cleared and the keyboard hidden before the code is
    // handed up.
    val onContinueClick = {
        if (canContinue) {
            focusManager.clearFocus()
            keyboardController?.hide()
            onVerifyPasscode(codeValue.text)
        }
    }
    Column(
        modifier = modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 10.dp, top = 10.dp, end = 10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title from LocalSubscriptionInfo is used when present. If info, verifyEmail
                // or title is null, the string resource is used instead.
                Header(
                    info?.verifyEmail?.title
                        ?: stringResource(R.string.subscription_verify_email_title),
                    null,
                    modifier = Modifier.testTag("verify-email-title-text")
                )
                Header(
                    email,
                    null,
                    modifier = Modifier.testTag("verify-email-address")
                )
            }
            // The length 6 passed here matches the length check in canContinue. The error shows
            // only while isError is true and the field is not empty, so clearing the code hides
            // it.
            OTPInputText(
                codeValue,
                { codeValue = it },
                6,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp)
                    .testTag("verify-email-input"),
                showError = isError && codeValue.text.isNotEmpty(),
                errorLabel = "Incorrect verification code",
                normalColor = SubscriptionColorTheme.color.inputAccent,
                errorColor = SubscriptionColorTheme.color.inputError,
                focusRequester = focusRequester,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions(onGo = { onContinueClick() })
            )
        }
        // The hint uses the same fallback as the title: a custom codeHint if provided, otherwise
        // the string resource.
        Text(
            text = info?.verifyEmail?.codeHint
                ?: stringResource(R.string.subscription_verify_email_code_hint),
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .testTag("verify-email-code-hint"),
            style = TextStyles.tertiaryText()
                .copy(color = module.hint)
        )

        // The agreement is shown only when showLegal is true. When it is hidden, canContinue
        // ignores isLegalAccepted.
        if (showLegal) {
            LegalAgreement(
                action = stringResource(R.string.subscription_sign_in_legal_action),
                checked = isLegalAccepted,
                onCheckedChange = { isLegalAccepted = it },
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth()
            )
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The button's enabled state and the guard inside onContinueClick both read
            // canContinue, so clicking the button and pressing Go behave the same.
            PrimaryButton(
                text = "Continue",
                onClick = onContinueClick,
                modifier = Modifier.fillMaxWidth().testTag("verify-email-continue-button"),
                enabled = canContinue
            )
            // Resend calls onResendPasscode directly, with no guard. It leaves the entered code
            // and the error flag as they are.
            SecondaryButton(
                text = "Resend Code",
                onClick = onResendPasscode,
                textStyle = TextStyles.subscriptionButton().copy(color = LocalContentColor.current),
                modifier = Modifier.fillMaxWidth().testTag("verify-email-resend-button")
            )
        }
    }
}
