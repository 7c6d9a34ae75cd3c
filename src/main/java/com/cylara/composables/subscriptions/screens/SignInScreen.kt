/*
 * Renders an email-and-password sign-in screen backed by SubscriptionViewModel, plus other routes:
 * sign-in with a code, Apple, Google, password reset and a profile sheet. SignInScreen owns the
 * text and checkbox state and derives whether sign-in is allowed. It passes plain callbacks down
 * to SignInForm, SignInOptions and MoreButtons, which keep no state of their own beyond focus
 * helpers. Email edits flow both ways, while the password reaches the view model only on submit,
 * and most actions report a page click to analytics before calling the view model.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.AppleSignInButton
import com.cylara.composables.GoogleSignInButton
import com.cylara.composables.OrSeparator
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SubscriptionTextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.EmailInput
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.InputTextField
import com.cylara.composables.subscriptions.components.LegalAgreement
import com.cylara.composables.subscriptions.components.isValidEmail
import com.cylara.ui.theme.SubscriptionColorTheme

@Composable
fun SignInScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    val analytics = LocalAnalytics.current
    // Collection pauses while the lifecycle is below STARTED, so the composable reads the last
    // emitted state until it resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The saver keeps text and selection across activity recreation; the view model's email seeds
    // the field only on first composition.
    var emailState by rememberSaveable(stateSaver = TextFieldValue.Saver ) {
        mutableStateOf(TextFieldValue(state.email))
    }
    // Copies every change of the view model's email back into the local field, replacing its
    // selection with a fresh TextFieldValue so both sides hold the same text.
    LaunchedEffect(state.email) {
        emailState = TextFieldValue(state.email)
    }
    // The password starts empty, is never seeded from the view model and is sent to it only inside
    // onSignIn.
    var passwordState by rememberSaveable(stateSaver = TextFieldValue.Saver ) { mutableStateOf(TextFieldValue()) }
    // Held with remember rather than rememberSaveable, so the checkbox goes back to unchecked when
    // the activity is recreated, unlike the two text fields.
    var legalAcceptedState by remember { mutableStateOf(false) }

    // Recomputed only when emailState changes; the empty check short-circuits before isValidEmail
    // runs.
    val isEmailValid by remember {
        derivedStateOf {
            emailState.text.isNotEmpty() && emailState.text.isValidEmail()
        }
    }
    val autofillManager = LocalAutofillManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val canSignIn by remember {
        derivedStateOf {
            emailState.text.isNotEmpty() && isEmailValid && passwordState.text.isNotEmpty() && legalAcceptedState
        }
    }

    // Shared by the primary button and the password field's Go key, so both paths run the same
    // steps.
    val onSignIn = {
        if (canSignIn) {
            analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
            // Committing the autofill session while the fields still hold their values lets the
            // platform offer to save the credentials, before focus is cleared and the keyboard
            // hidden.
            autofillManager?.commit()
            focusManager.clearFocus()
            keyboardController?.hide()
            // Email and password are written into the view model immediately before signIn(), so
            // the call reads the values currently shown in the fields.
            viewModel.updateEmail(emailState.text)
            viewModel.updatePassword(passwordState.text)
            viewModel.signIn()
        }
    }

    Column(
        modifier = modifier
            .testTag("sign-in-screen")
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 20.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Email edits update the local field and the view model together, while password edits
        // stay local until submission.
        SignInForm(
            email = emailState,
            onEmailChange = {
                emailState = it
                viewModel.updateEmail(it.text)
            },
            password = passwordState,
            onPasswordChange = { passwordState = it },
            onSubmit = { onSignIn() },
            onCreateAccount = {
                analytics.trackPageClick(AnalyticsPageClickedType.CREATE_ACCOUNT.value)
                viewModel.onCreateAccount()
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp),
        )
        // Toggling the agreement only flips local state, which in turn feeds canSignIn; link taps
        // go straight to the view model without an analytics event.
        LegalAgreement(
            action = stringResource(R.string.subscription_sign_in_legal_action),
            checked = legalAcceptedState,
            onCheckedChange = { legalAcceptedState = it },
            modifier = Modifier.testTag("sign-in-legal-agreement").padding(horizontal = 10.dp).fillMaxWidth(),
            onLinkClick = { url -> viewModel.onLegalLinkClick(url) }
        )
        // The primary button's enabled flag follows canSignIn, so it greys out until email,
        // password and agreement are all valid.
        SignInOptions(
            onSignIn = onSignIn,
            onSignInWithCode = {
                analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN_WITH_CODE.value)
                viewModel.onSignInWithCode()
            },
            enabled = canSignIn,
            modifier = Modifier.padding(horizontal = 10.dp)
        )
        OrSeparator(modifier = Modifier.padding(horizontal = 10.dp).fillMaxWidth())
        MoreButtons(
            onAppleSignIn = {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_APPLE.value)
                viewModel.onSignInWithApple()
            },
            onGoogleSignIn = {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_GOOGLE.value)
                viewModel.onSignInWithGoogle()
            },
            onResetPassword = {
                analytics.trackPageClick(AnalyticsPageClickedType.RESET_PASSWORD.value)
                viewModel.onResetPassword()
            },
            onShowProfile = {
                analytics.trackPageClick(AnalyticsPageClickedType.NBC_UNIVERSAL_PROFILE.value)
                viewModel.onShowProfileSheet()
            },
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .fillMaxWidth()
        )
    }
}

/**
 * Lays out the alternative sign-in providers and the help links in a single centred column spaced
 * by 10 dp.
 */
@Composable
private fun MoreButtons(
    onAppleSignIn: () -> Unit,
    onGoogleSignIn: () -> Unit,
    onResetPassword: () -> Unit,
    onShowProfile: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppleSignInButton(
            onClick = onAppleSignIn,
            modifier = Modifier.fillMaxWidth()
        )
        GoogleSignInButton(
            onClick = onGoogleSignIn,
            modifier = Modifier.fillMaxWidth()
        )
        // The 2 dp spacing centred as a group keeps the trouble prompt and the reset-password link
        // together on one centred line.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = stringResource(R.string.subscription_sign_in_trouble),
                style = TextStyles.tertiaryText(),
                modifier = Modifier,
                overflow = TextOverflow.Visible,
                softWrap = true,
                textAlign = TextAlign.Center
            )
            SubscriptionTextButton(
                text = stringResource(R.string.subscription_sign_in_reset_password),
                modifier = Modifier,
                onClick = onResetPassword
            )
        }
        // The profile link sits on its own line beneath the reset row.
        SubscriptionTextButton(
            text = stringResource(R.string.nbcuni_profile),
            onClick = onShowProfile
        )
    }
}

/**
 * Stateless: it renders the given email and password values and reports edits and submissions
 * through the callbacks, leaving validation to the caller.
 */
@Composable
fun SignInForm(
    email: TextFieldValue,
    onEmailChange: (TextFieldValue) -> Unit,
    password: TextFieldValue,
    onPasswordChange: (TextFieldValue) -> Unit,
    onSubmit: () -> Unit,
    onCreateAccount: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.testTag("sign-in-form"),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()
        ) {
            Header(
                title = stringResource(R.string.subscription_sign_in_title),
                null,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp),
                titleStyle = TextStyles.subscriptionHeaderSubtitle().copy(
                    letterSpacing = TextUnit.Unspecified
                )
            )
            Text(
                text = stringResource(R.string.subscription_sign_in_subtitle),
                style = TextStyles.tertiaryText()
            )
            SubscriptionTextButton(
                text = stringResource(R.string.subscription_sign_in_secondary_action),
                onClick = onCreateAccount
            )
        }
        // Remembered so the same interaction source survives recompositions of the password field.
        val passwordFocus = remember {
            MutableInteractionSource()
        }
        // Handed to the password field, so requesting focus on it moves the cursor from the email
        // field to the password field.
        val emailFocusRequester = remember {
            FocusRequester()
        }
        // Only the text crosses this boundary: each change is wrapped in a new TextFieldValue, and
        // the callback's second argument is ignored.
        EmailInput(
            email = email.text,
            onEmailChanged = { value, _ ->
                onEmailChange(TextFieldValue(value))
            },
            modifier = Modifier
                .testTag("sign-in-email-input")
                .fillMaxWidth(),
            focusedColor = SubscriptionColorTheme.color.inputAccent,
            errorColor = SubscriptionColorTheme.color.inputError,
            imeAction = ImeAction.Next,
            onImeAction = {
                emailFocusRequester.requestFocus()
            }
        )
        // Marking the field with the Password content type lets the autofill service recognise it
        // alongside the email input.
        val fieldModifier = Modifier
            .testTag("sign-in-password-input")
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .semantics {
            contentType = ContentType.Password
        }
        // Pressing Go on the keyboard calls onSubmit, which reaches the guarded onSignIn in
        // SignInScreen, so an incomplete form does nothing.
        InputTextField(
            value = password,
            onValueChange = onPasswordChange,
            hint = stringResource(R.string.subscription_sign_in_password_hint),
            focusedColor = SubscriptionColorTheme.color.inputAccent,
            errorColor = SubscriptionColorTheme.color.inputError,
            modifier = fieldModifier,
            interactionSource = passwordFocus,
            focusRequester = emailFocusRequester,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Go,
                showKeyboardOnFocus = true,
            ),
            keyboardActions = KeyboardActions(onGo = { onSubmit() })
        )
    }
}

/**
 * Groups the primary sign-in button with the sign-in-with-code link; only the primary button is
 * gated by enabled.
 */
@Composable
private fun SignInOptions(
    onSignIn: () -> Unit,
    onSignInWithCode: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PrimaryButton(
            text = stringResource(R.string.subscription_sign_in_primary_action),
            onClick = onSignIn,
            enabled = enabled,
            modifier = Modifier.testTag("sign-in-primary-button").fillMaxWidth()
        )
        // Always enabled, since signing in with a code needs neither the password nor the
        // agreement.
        SubscriptionTextButton(
            text = stringResource(R.string.subscription_sign_in_primary_action_with_code),
            modifier = Modifier.testTag("sign-in-with-code-button").fillMaxWidth(),
            onClick = onSignInWithCode
        )
    }
}
