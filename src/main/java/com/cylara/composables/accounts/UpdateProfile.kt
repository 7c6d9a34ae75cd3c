/*
 * Compose screens for editing an account profile: the first name, the email address and the
 * password. Each public screen collects the ManageProfileViewModel state with lifecycle awareness
 * and passes plain values to an internal content composable. It also wraps the content's callback
 * so that an analytics page click is tracked before the view model call. The content composables
 * own the text the user types, gate their submit action on a local check, and hide the soft
 * keyboard before calling back. ConfirmWithEmail and ConfirmWithPassword each take the new address
 * as upatedEmail and send it with a passcode or a password.
 */
package com.cylara.composables.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.components.EmailInput
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.InputTextField
import com.cylara.composables.subscriptions.components.OTPInputText
import com.cylara.composables.subscriptions.components.PasswordInput
import com.cylara.composables.subscriptions.components.isValidEmail

@Composable
fun UpdateFirstname(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    // Collected with collectAsStateWithLifecycle, so the flow is observed only while the lifecycle
    // is at least started; reading state.value during composition makes a new firstname recompose
    // this screen.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // The content only uses firstname to seed its field once, so later state changes do not
    // replace what the user is typing.
    UpdateFirstnameContent(
        state.value.firstname,
        { firstname ->
            analytics.trackPageClick(AnalyticsPageClickedType.UPDATE.value)
            // The click is tracked first, then the view model gets the text exactly as typed,
            // untrimmed; blank names never get here because the content blocks the action.
            viewModel.updateFirstname(firstname)
        },
        modifier.fillMaxSize()
    )
}

@Composable
fun UpdateEmail(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    // The content reports the route and the click type together, and clickType.value is what gets
    // tracked, so the password and email routes record different clicks.
    UpdateEmailContent(
        state.value.email,
        { email, route, clickType ->
            analytics.trackPageClick(clickType.value)
            // The chosen UpdateEmailRoute is passed through unchanged; this composable does not
            // navigate by itself.
            viewModel.onUpdateEmail(email, route)
        },
        modifier.fillMaxSize()
    )
}

@Composable
fun ConfirmWithEmail(
    upatedEmail: String,
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    // state.value.email is the current address, shown as where the code was sent, while
    // upatedEmail is the new address that goes to the view model with the code.
    ConfirmWithPasscodeContent(
        state.value.email,
        { passcode ->
            analytics.trackPageClick(AnalyticsPageClickedType.CONFIRM.value)
            viewModel.updateEmailWithPasscode(upatedEmail, passcode)
        },
        {
            analytics.trackPageClick(AnalyticsPageClickedType.RESEND_CODE.value)
            // Resend tracks its own click type and asks for a fresh passcode; any digits already
            // typed stay in the field.
            viewModel.requestPasscode()
        },
        modifier.fillMaxSize()
    )
}

@Composable
fun ConfirmWithPassword(upatedEmail: String,
                        viewModel: ManageProfileViewModel,
                        analytics: NBCAnalytics,
                          modifier: Modifier = Modifier) {
    // No state is collected here, because the only input besides the typed password is upatedEmail
    // from the caller.
    ConfirmWithPasswordContent(
        { password ->
            analytics.trackPageClick(AnalyticsPageClickedType.CONFIRM.value)
            viewModel.updateEmailWithPassword(upatedEmail, password)
        },
        modifier.fillMaxSize()
    )
}

@Composable
fun UpdatePassword(
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    val state = viewModel.state.collectAsStateWithLifecycle()
    UpdatePasswordContent(
        { current, new ->
            analytics.trackPageClick(AnalyticsPageClickedType.UPDATE.value)
            // state.value is read inside the lambda, so the email sent is the one current at click
            // time, not at the last composition.
            viewModel.updatePassword(state.value.email, current, new)
        },
        modifier.fillMaxSize()
    )
}

@Composable
internal fun UpdateFirstnameContent(
    firstname: String,
    onUpdateClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Seeded once from firstname; because rememberSaveable has no keys, later changes to the
    // parameter do not overwrite the field, and the text and selection survive configuration
    // changes through TextFieldValue.Saver.
    var currentFirstname by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(firstname))
    }

    val updateEnabled by remember {
        // derivedStateOf tracks the read of currentFirstname, so the flag is recomputed on each
        // edit but only changes when blankness flips: "   " gives false, " Ann" gives true.
        derivedStateOf { currentFirstname.text.isNotBlank() }
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Shared by the IME Go action and the button; the guard matters for the keyboard path, which
    // stays active while the button is disabled.
    val update = {
        if (updateEnabled) {
            keyboardController?.hide()
            onUpdateClick(currentFirstname.text)
        }
    }
    // UpdateProfileDefaults.paddingValues supplies the outer padding used by all five content
    // composables in this file.
    Box(modifier = modifier.padding(UpdateProfileDefaults.paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            InputTextField(
                value = currentFirstname,
                onValueChange = {
                    currentFirstname = it
                },
                modifier = Modifier
                    .fillMaxWidth(),
                hint = "First Name",
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions { update() }
            )
            PrimaryButton(
                text = "Update",
                onClick = update,
                modifier = Modifier.fillMaxWidth(),
                enabled = updateEnabled
            )
        }
    }
}

@Composable
internal fun UpdateEmailContent(
    email: String,
    onUpdateClick: (String, UpdateEmailRoute, AnalyticsPageClickedType) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only this saveable copy of the new email survives configuration changes; it starts empty
    // rather than with the current address.
    var inputTextValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }

    var currentEmail by remember { mutableStateOf(inputTextValue.text) }
    var saveEnabled by remember { mutableStateOf(currentEmail.isValidEmail()) }

    val keyboardController = LocalSoftwareKeyboardController.current

    Box(modifier = modifier.padding(UpdateProfileDefaults.paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The existing address is shown read-only above the input as a two-line text.
            Text(
                text = "Current Email\n$email",
                modifier = Modifier.fillMaxWidth(),
                style = TextStyles.tertiaryText()
            )
            // Each change updates all three holders together, keeping inputTextValue in step with
            // currentEmail so the saved copy matches; validity comes from EmailInput, and the
            // lambda's email parameter shadows the screen's email argument.
            EmailInput(
                email = currentEmail,
                onEmailChanged = { email, isValid ->
                    currentEmail = email
                    inputTextValue = TextFieldValue(currentEmail)
                    saveEnabled = isValid
                },
                modifier = Modifier.fillMaxWidth(),
                label = "New Email",
                imeAction = ImeAction.Done,
                onImeAction = {
                    keyboardController?.hide()
                }
            )
            // Both buttons share one enable rule, validity from EmailInput plus a non-blank check,
            // and differ only in the route and click type they pass.
            SecondaryButton(
                text = "Confirm with Password",
                onClick = { onUpdateClick(currentEmail, UpdateEmailRoute.PASSWORD, AnalyticsPageClickedType.CONFIRM_WITH_PASSWORD) },
                modifier = Modifier.fillMaxWidth(),
                enabled = saveEnabled && currentEmail.isNotBlank()
            )
            PrimaryButton(
                text = "Confirm with Email",
                onClick = { onUpdateClick(currentEmail, UpdateEmailRoute.EMAIL, AnalyticsPageClickedType.CONFIRM_WITH_EMAIL) },
                modifier = Modifier.fillMaxWidth(),
                enabled = saveEnabled && currentEmail.isNotBlank()
            )
        }
    }
}

@Composable
internal fun ConfirmWithPasscodeContent(
    email: String,
    onUpdateClick: (String) -> Unit,
    onResendCodeClick: () -> Unit,
    modifier: Modifier = Modifier,
    error: Boolean = false
) {
    // Starts empty each time the screen is first composed and survives configuration changes, so
    // the code is never prefilled.
    var inputTextValue by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(""))
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // The code is complete once all six digits are entered
    val confirmEnabled by remember { derivedStateOf { inputTextValue.text.length == 6 } }
    // Clears focus as well as hiding the keyboard, so the OTP field stops editing before the
    // callback; thanks to the guard, pressing Go after five digits such as "12345" does nothing.
    val confirm = {
        if (confirmEnabled) {
            focusManager.clearFocus()
            keyboardController?.hide()
            onUpdateClick(inputTextValue.text)
        }
    }

    Box(modifier = modifier.padding(UpdateProfileDefaults.paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Header(title = "Verification code", subtitle = null)
                Text(
                    text = buildAnnotatedString {
                        append("Enter the one-time code we sent to")
                        appendLine()
                        withStyle(style = SpanStyle(fontWeight = FontWeight.SemiBold)) {
                            append(email)
                        }
                    },
                    modifier = Modifier.padding(horizontal = 10.dp),
                    style = TextStyles.tertiaryText()
                )
                Text(
                    text = "If you can\u2019t find our email, please check your spam folder",
                    modifier = Modifier.padding(horizontal = 10.dp),
                    style = TextStyles.tertiaryText()
                )
            }
            // maxLength 6 matches the length check in confirmEnabled, so a complete code is
            // exactly the most the field accepts. The error label shows only when the caller
            // passes error = true and some digits are typed, so clearing the field hides it.
            OTPInputText(
                value = inputTextValue,
                onValueChange = { inputTextValue = it },
                maxLength = 6,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
                showError = error && inputTextValue.text.isNotEmpty(),
                errorLabel = "Incorrect verification code",
                focusRequester = focusRequester,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions(onGo = { confirm() })
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                PrimaryButton(
                    text = "Confirm",
                    onClick = confirm,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = confirmEnabled
                )
                // Resend has no enable condition and can be pressed at any time, even mid-entry.
                SecondaryButton(
                    text = "Resend Code",
                    onClick = onResendCodeClick,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

@Composable
internal fun ConfirmWithPasswordContent(
    onUpdateClick: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The password survives configuration changes; the only rule applied here is that it is
    // non-empty, with no length or format check.
    var currentPassword by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue())
    }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Repeats the button's enabled condition so the IME Go action cannot submit an empty password.
    val confirm = {
        if (currentPassword.text.isNotEmpty()) {
            keyboardController?.hide()
            onUpdateClick(currentPassword.text)
        }
    }

    Box(modifier = modifier.padding(UpdateProfileDefaults.paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            InputTextField(
                value = currentPassword,
                onValueChange = {
                    currentPassword = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp),
                hint = "Password",
                focusRequester = focusRequester,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Go,
                    showKeyboardOnFocus = true
                ),
                keyboardActions = KeyboardActions { confirm() }
            )
            PrimaryButton(
                text = "Confirm",
                onClick = confirm,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentPassword.text.isNotEmpty()
            )
        }
    }
}

@Composable
internal fun UpdatePasswordContent(
    onUpdateClick: (String, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The current password is saveable, but newPassword and newPasswordValid below use plain
    // remember, so after a configuration change the new password comes back empty and invalid
    // until it is retyped.
    var currentPassword by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue())
    }
    var newPassword by remember { mutableStateOf("") }
    var newPasswordValid by remember { mutableStateOf(false) }
    // Shared with PasswordInput so the Next action on the current password field can move focus to
    // the new password field.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Called from both the PasswordInput submit and the button; it fires only with a non-empty
    // current password and a new password that PasswordInput has marked valid, and sends them in
    // that order.
    val create = {
        if (currentPassword.text.isNotEmpty() && newPasswordValid) {
            keyboardController?.hide()
            onUpdateClick(currentPassword.text, newPassword)
        }
    }

    Box(modifier = modifier.padding(UpdateProfileDefaults.paddingValues)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The semantics content types, Password here and NewPassword on the next field, tell
            // autofill which credential each field holds.
            InputTextField(
                value = currentPassword,
                onValueChange = { currentPassword = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 50.dp)
                    .semantics { contentType = ContentType.Password },
                hint = "Current Password",
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                    showKeyboardOnFocus = true
                ),
                // Moves focus to the new password field
                keyboardActions = KeyboardActions { focusRequester.requestFocus() }
            )
            // The validity of the new password comes only from PasswordInput's callback; this
            // screen does not judge it itself.
            PasswordInput(
                password = newPassword,
                onPasswordChanged = { value, isValid ->
                    newPassword = value
                    newPasswordValid = isValid
                },
                onSubmit = create,
                modifier = Modifier.fillMaxWidth(),
                contentType = ContentType.NewPassword,
                label = "New Password",
                errorMessage = "Password must meet security criteria",
                focusRequester = focusRequester
            )
            // The enabled flag repeats the guard in create, so the button and the keyboard submit
            // always agree.
            PrimaryButton(
                text = "Update",
                onClick = create,
                modifier = Modifier.fillMaxWidth(),
                enabled = currentPassword.text.isNotEmpty() && newPasswordValid
            )
        }
    }
}
