/*
 * Shows a form that asks for an email address and asks the view model to send a one-time sign-in
 * code to it. The typed email lives in saveable state seeded from the view model's state, and it
 * is mirrored into plain text and validity flags that the email input callback updates. A derived
 * flag built from those decides whether the Send Code button is enabled and whether submit does
 * anything. Submit can be reached from the button or the keyboard Go action, and both routes run
 * the same steps.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.EmailInput
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.isValidEmail
import com.cylara.ui.theme.SubscriptionColorTheme

/**
 * SignInWithPasscode Screen
 * Prompts user for email to receive a passcode
 */
@Composable
fun SignInWithPasscodeScreen(
	viewModel: SubscriptionViewModel,
	navController: NavController,
	modifier: Modifier = Modifier
) {
	val analytics = LocalAnalytics.current
	val autofillManager = LocalAutofillManager.current
	val keyboard = LocalSoftwareKeyboardController.current
	val focusManager = LocalFocusManager.current
	val focusRequester = remember { FocusRequester() }
	// Read only once, to seed the email field. Later changes to state.email do not overwrite what
	// the user has typed.
	val state by viewModel.state.collectAsState()

	// fields
	val emailValue = rememberSaveable(stateSaver = TextFieldValue.Saver) {
		// Survives configuration changes through TextFieldValue.Saver, so a restored screen starts
		// from the saved text rather than from state.email.
		mutableStateOf(TextFieldValue(state.email))
	}
	// Seeded from the saveable value so that, after a restore, the text that is not saved picks up
	// the restored email.
	val emailText = remember { mutableStateOf(emailValue.value.text) }
	// Computed once from the starting text. After that, only the isValid flag reported by
	// EmailInput changes it.
	val emailValid = remember { mutableStateOf(emailText.value.isValidEmail()) }

	// Recomputed when either state changes. For example, "" or a value that fails validation gives
	// false, which disables the button and blocks submit.
	val isSubmitAvailable = remember { derivedStateOf { emailText.value.isNotEmpty() && emailValid.value } }

	// The guard also covers the keyboard Go path, which the button's enabled flag does not cover.
	val submit: () -> Unit = {
		if (isSubmitAvailable.value) {
			analytics.trackPageClick(AnalyticsPageClickedType.SEND_CODE.value)
			autofillManager?.commit()
			focusManager.clearFocus()
			keyboard?.hide()

			viewModel.signInWithPasscode(email = emailText.value)
		}
	}

	// UI
	Column(
		modifier = modifier
			.padding(horizontal = 20.dp, vertical = 0.dp)
			.fillMaxSize(),
		verticalArrangement = Arrangement.spacedBy(20.dp),
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp),
			verticalArrangement = Arrangement.spacedBy(10.dp),
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			Column(
				modifier = Modifier
					.fillMaxWidth(),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				Header("Sign In with Code", null)
				Text(
					"Get a one-time code sent to you that will sign you in without your password",
					modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp),
					style = TextStyles.tertiaryText()
				)
			}
			EmailInput(
				email = emailText.value,
				onEmailChanged = { email, isValid ->
					emailText.value = email
					emailValue.value = TextFieldValue(emailText.value)

					emailValid.value = isValid
				},
				modifier = Modifier.fillMaxWidth(),
				focusedColor = SubscriptionColorTheme.color.inputAccent,
				errorColor = SubscriptionColorTheme.color.inputError,
				onImeAction = { submit() },
				imeAction = ImeAction.Go
			)
		}

		// Shares the submit lambda with onImeAction.
		PrimaryButton(
			"Send Code",
			onClick = submit,
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = 8.dp, vertical = 0.dp),
			enabled = isSubmitAvailable.value
		)
	}
}
