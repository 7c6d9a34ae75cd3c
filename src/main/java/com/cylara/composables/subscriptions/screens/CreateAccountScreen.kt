/*
 * Builds the create-account form of the subscription flow. CreateAccountScreen wraps each
 * view-model action in a remembered callback that first logs a page click through LocalAnalytics,
 * then hands those callbacks to CreateAccountContent. CreateAccountContent owns the typed email
 * and password, their validity flags and the legal checkbox, and combines them into one flag that
 * gates submission. A valid submit ends in the view model's updateEmail, updatePassword and
 * createAccount, in that order.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.OrSeparator
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SubscriptionTextButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.EmailInput
import com.cylara.composables.subscriptions.components.Header as HeaderComposable
import com.cylara.composables.subscriptions.components.LegalAgreement
import com.cylara.composables.subscriptions.components.MoreButtons
import com.cylara.composables.subscriptions.components.PasswordInput
import com.cylara.ui.theme.LocalSubscriptionInfo
import com.cylara.ui.theme.SubscriptionColorTheme

/**
 * Create-account screen of the subscription flow.
 *
 * The primary action stores the entered email and password on the view model
 * and calls [SubscriptionViewModel.createAccount].
 *
 * - Apple / Google buttons are only offered when `!viewModel.isFirstInstall`;
 *   otherwise only email sign-up is shown and
 *   [com.cylara.composables.OrSeparator] is hidden.
 * - The "NBCU profile" CTA opens the NBCU profile sheet via
 *   [SubscriptionViewModel.onShowProfileSheet].
 * - The header renders [SubscriptionInfo.registrationTitle], falling back to
 *   `R.string.subscription_create_profile_title`. Its sign-in link calls
 *   [SubscriptionViewModel.onSignIn].
 * - Legal links are routed through [SubscriptionViewModel.onLegalLinkClick].
 */
@Composable
internal fun CreateAccountScreen(
    viewModel: SubscriptionViewModel,
    key: String,
    navController: NavController,
    modifier: Modifier = Modifier
) {
    val analytics = LocalAnalytics.current
    val isFirstInstall = viewModel.isFirstInstall

    // Both social callbacks are null on first install, and the content shows its social row only
    // when both are non-null, so one flag controls the separator and both buttons together.
    val onAppleSignIn: (() -> Unit)? = if (!isFirstInstall) {
        // The remember is keyed on analytics and viewModel, so the same lambda instance is reused
        // across recompositions unless either of those changes.
        remember(analytics, viewModel) {
            {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_APPLE.value)
                viewModel.onSignInWithApple()
            }
        }
    } else {
        null
    }
    val onGoogleSignIn: (() -> Unit)? = if (!isFirstInstall) {
        remember(analytics, viewModel) {
            {
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE_WITH_GOOGLE.value)
                viewModel.onSignInWithGoogle()
            }
        }
    } else {
        null
    }

    CreateAccountContent(
        key = key,
        onEmailSignIn = remember(analytics, viewModel) {
            { email, password ->
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
                // The email and password are stored on the view model before createAccount is
                // called, and createAccount itself takes no arguments.
                viewModel.updateEmail(email)
                viewModel.updatePassword(password)
                viewModel.createAccount()
            }
        },
        onProfileClick = remember(analytics, viewModel) {
            {
                analytics.trackPageClick(AnalyticsPageClickedType.NBC_UNIVERSAL_PROFILE.value)
                viewModel.onShowProfileSheet()
            }
        },
        onLegalLinkClick = remember(viewModel) {
            { url -> viewModel.onLegalLinkClick(url) }
        },
        onSignInClick = remember(analytics, viewModel) {
            {
                analytics.trackPageClick(AnalyticsPageClickedType.SIGN_IN.value)
                viewModel.onSignIn()
            }
        },
        modifier = modifier,
        onAppleSignIn = onAppleSignIn,
        onGoogleSignIn = onGoogleSignIn,
    )
}

/**
 * Lays out the scrolling form and keeps all input state local, reporting outward only through the
 * callbacks. A null social callback hides the whole social row.
 */
@Composable
private fun CreateAccountContent(
    key: String,
    onEmailSignIn: (email: String, password: String) -> Unit,
    onProfileClick: () -> Unit,
    onLegalLinkClick: (String) -> Boolean,
    onSignInClick: () -> Unit,
    modifier: Modifier = Modifier,
    onAppleSignIn: (() -> Unit)? = null,
    onGoogleSignIn: (() -> Unit)? = null
) {
    // verticalScroll comes before the paddings, so the 30dp sides and 24dp bottom sit inside the
    // scrolling content and scroll with it.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 30.dp)
            .fillMaxWidth()
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Text is saved through rememberSaveable under the given key, so typed values survive
        // configuration changes; different key values keep separate saved entries.
        var emailText by rememberSaveable(key = key) { mutableStateOf("") }
        var passwordText by rememberSaveable(key = key) { mutableStateOf("") }

        // This branch runs only in the inspection-mode preview with key "withInput". It overwrites
        // both fields on every composition of that preview.
        if (LocalInspectionMode.current && key == "withInput") {
            emailText = "preview@mail.example"
            passwordText = "Passwordpass1!"
        }

        // The validity flags use plain remember, not rememberSaveable. After recreation they reset
        // to false while the restored text remains, so the button stays disabled until the input
        // callbacks set them again.
        var isEmailValid by remember { mutableStateOf(false) }
        var isPasswordValid by remember { mutableStateOf(false) }
        var isLegalAccepted by remember { mutableStateOf(false) }
        // derivedStateOf makes readers recompose only when the combined result flips. For example,
        // a valid email and password with the agreement unchecked gives false, and checking it
        // gives true.
        val isValid by remember {
            derivedStateOf {
                isLegalAccepted && isEmailValid && isPasswordValid
            }
        }

        val autofillManager = LocalAutofillManager.current
        val keyboardController = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        // The isValid check is repeated here because PasswordInput also calls this from its
        // keyboard submit, which the button's enabled flag does not guard.
        val onContinue: () -> Unit = {
            if (isValid) {
                // The autofill commit comes first, then focus is cleared and the keyboard hidden,
                // and only then are the values sent. The autofill manager and keyboard controller
                // are nullable and are skipped when absent.
                autofillManager?.commit()
                focusManager.clearFocus()
                keyboardController?.hide()
                onEmailSignIn(emailText, passwordText)
            }
        }

        Header(
            function = onSignInClick
        )
        // The callback updates the text and its validity together, so isValid never pairs new text
        // with an old verdict.
        EmailInput(
            emailText,
            { text, valid ->
                emailText = text
                isEmailValid = valid
            },
            modifier = Modifier.fillMaxWidth(),
            key = key,
            focusedColor = SubscriptionColorTheme.color.inputAccent,
            errorColor = SubscriptionColorTheme.color.inputError,
            imeAction = ImeAction.Next
        )
        // Marking the content type as NewPassword tells autofill this is a password being created,
        // not one being entered for sign-in.
        PasswordInput(
            password = passwordText,
            onPasswordChanged = { text, valid ->
                passwordText = text
                isPasswordValid = valid
            },
            onSubmit = onContinue,
            modifier = Modifier.fillMaxWidth(),
            key = key,
            contentType = ContentType.NewPassword,
            color = SubscriptionColorTheme.color.inputAccent,
            errorColor = SubscriptionColorTheme.color.inputError
        )
        // The accepted state lives in this composable, and the agreement only reports changes
        // through onCheckedChange.
        LegalAgreement(
            action = stringResource(R.string.subscription_create_profile_legal_action),
            checked = isLegalAccepted,
            onCheckedChange = { isLegalAccepted = it },
            modifier = Modifier.fillMaxWidth(),
            onLinkClick = onLegalLinkClick,
        )
        // The button is enabled only while the email, the password and the agreement are all
        // valid, the same condition onContinue checks.
        PrimaryButton(
            text = stringResource(R.string.subscription_create_profile_primary_action),
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth(),
            enabled = isValid,
        )
        // The separator and social buttons are shown only when both callbacks are non-null.
        if (onAppleSignIn != null && onGoogleSignIn != null) {
            OrSeparator(
                modifier = Modifier.fillMaxWidth()
            )
            MoreButtons(
                onSignInWithApple = onAppleSignIn,
                onSignInWithGoogle = onGoogleSignIn
            )
        }
        // The profile button is shown whatever the install state.
        SubscriptionTextButton(
            onClick = onProfileClick,
            text = stringResource(R.string.nbcuni_profile)
        )
    }
}

/**
 * Stacks the title header above the sign-in link, centred, and passes function through as the
 * link's action.
 */
@Composable
private fun Header(modifier: Modifier = Modifier, function: () -> Unit) {
    val subscriptionInfo = LocalSubscriptionInfo.current
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // The title falls back to the string resource when either LocalSubscriptionInfo or its
        // registrationTitle is null. The second positional argument is passed as null, and the
        // subtitle style has its letter spacing reset to unspecified.
        HeaderComposable(
            title = subscriptionInfo?.registrationTitle
                ?: stringResource(R.string.subscription_create_profile_title),
            null,
            Modifier,
            subtitleStyle = TextStyles.subscriptionHeaderSubtitle().copy(letterSpacing = TextUnit.Unspecified)
        )
        // The sign-in link takes the full width and sits 20dp below the header.
        CreateProfileSignIn(onSignIn = function, modifier = Modifier.fillMaxWidth().padding(top = 20.dp))
    }
}
