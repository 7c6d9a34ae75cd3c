/*
 * Collects a first name during subscription onboarding and hands it to the SubscriptionViewModel
 * in two steps. Tapping Continue or an IME action asks the view model to update the name, but only
 * while the field is not blank. When the view model's events flow then emits NameUpdateSuccess,
 * the content calls onContinue with the field's current text, which records the CONTINUE click and
 * calls onFirstName. Skip bypasses both steps: it records SKIP and calls onSkipFirstName. Title
 * and subtitle pick subscribed or registered wording from viewState.isSubscribed.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.SubscriptionOnboardingSecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.Header
import com.cylara.composables.subscriptions.components.InputTextField
import com.cylara.ui.theme.SubscriptionColorTheme
import com.cylara.ui.theme.LocalSubscriptionInfo

import kotlinx.coroutines.flow.SharedFlow

@Composable
fun FirstNameScreen(
    viewModel: SubscriptionViewModel,
    modifier: Modifier = Modifier,
) {
    val analytics = LocalAnalytics.current
    // Lifecycle-aware collection, so the screen recomposes with each new view state while the
    // lifecycle is at least started.
    val viewState: SubscriptionViewModel.ViewState by viewModel.state.collectAsStateWithLifecycle()
    // onContinue runs only after a NameUpdateSuccess event, so the CONTINUE analytics click is
    // recorded when the update succeeds, not when the button is tapped.
    ProfileFirstNameContent(
        modifier = modifier.fillMaxSize(),
        viewState = viewState,
        flow = viewModel.events,
        onContinue = {
            analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            viewModel.onFirstName(it)
        },
        onNameChanged = { viewModel.updateFirstname(it) },
        onSkip = {
            analytics.trackPageClick(AnalyticsPageClickedType.SKIP.value)
            viewModel.onSkipFirstName()
        },
    )
}

@Composable
internal fun ProfileFirstNameContent(
    onContinue: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewState: SubscriptionViewModel.ViewState? = null,
    flow: SharedFlow<SubscriptionViewModel.Event>? = null,
    onNameChanged: (String) -> Unit = {},
    onSkip: () -> Unit = {},
) {
    // Seeded once from viewState.firstName, or the empty string when viewState or firstName is
    // null. With no remember keys, a later change to firstName in the view state does not reach
    // the field; from then on only typing changes it.
    val viewTextFieldValueState = remember { mutableStateOf(TextFieldValue(viewState?.firstName ?: "")) }
    // derivedStateOf only notifies readers when blankness flips. For example, "" to "A" enables
    // the button, and "A" to "An" changes nothing. Whitespace such as "   " keeps it disabled.
    val isButtonEnabled by remember {
        derivedStateOf {
            viewTextFieldValueState.value.text.isNotBlank()
        }
    }

    val info = LocalSubscriptionInfo.current
    // A null viewState counts as not subscribed, so the registered strings are used.
    val isSubscribed = viewState?.isSubscribed == true

    // A value from LocalSubscriptionInfo wins. The string resource is used only when info, its
    // firstName or the specific title is null.
    val title = if (isSubscribed) {
        info?.firstName?.subscribedTitle
            ?: stringResource(id = R.string.subscription_first_name_subscribed_title)
    } else {
        info?.firstName?.registeredTitle
            ?: stringResource(id = R.string.subscription_first_name_registered_title)
    }

    val subtitle = if (isSubscribed) {
        info?.firstName?.subscribedSubtitle
            ?: stringResource(id = R.string.subscription_first_name_subscribed_subtitle)
    } else {
        info?.firstName?.registeredSubtitle
            ?: stringResource(id = R.string.subscription_first_name_registered_subtitle)
    }
    // Keyed on Unit, so collection starts once and runs until the content leaves composition. A
    // null flow collects nothing, and onContinue then never fires.
    LaunchedEffect(Unit) {
        flow?.collect { event ->
            when (event) {
                is SubscriptionViewModel.Event.NameUpdateSuccess -> {
                    // Sends the text in the field when the event arrives, which can differ from
                    // the name passed to onNameChanged if the user typed in between.
                    onContinue(viewTextFieldValueState.value.text)
                }

                else -> Unit
            }
        }
    }

    Column(
        modifier = modifier.padding(horizontal = 17.dp),
        verticalArrangement = Arrangement.spacedBy(space = 42.dp, alignment = Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(space = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Header(
                title = title,
                subtitle = subtitle
            )
        }
        // Submits the entered name only while it is not blank
        val onEdgeButtonClick = remember(onNameChanged) {
            { name: String ->
                if (isButtonEnabled) {
                    // isButtonEnabled is read at call time, so this guard also blocks the IME
                    // action, which the button's enabled flag cannot do.
                    onNameChanged(name)
                }
            }
        }
        // The whole TextFieldValue is stored, keeping cursor and selection across recompositions.
        // onAny routes every IME action, here Go, through the same guarded submit as Continue.
        InputTextField(
            value = viewTextFieldValueState.value,
            onValueChange = { viewTextFieldValueState.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("first-name-input"),
            hint = "Name",
            focusedColor = SubscriptionColorTheme.color.inputAccent,
            errorColor = SubscriptionColorTheme.color.inputError,
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words,
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Go
            ),
            keyboardActions = KeyboardActions(
                onAny = { onEdgeButtonClick(viewTextFieldValueState.value.text) }
            )
        )


        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // enabled mirrors isButtonEnabled, and onEdgeButtonClick checks the same condition
            // again before submitting.
            PrimaryButton(
                text = "Continue",
                onClick = { onEdgeButtonClick(viewTextFieldValueState.value.text) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("first-name-continue-button"),
                enabled = isButtonEnabled,
            )
            // Always enabled, and it does not go through onEdgeButtonClick, so Skip works with an
            // empty or blank field.
            SubscriptionOnboardingSecondaryButton(
                text = "Skip",
                onClick = { onSkip() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 0.dp, bottom = 12.dp)
                    .testTag("first-name-skip-button"),
                enabled = true,
                contentColor = SubscriptionColorTheme.color.subscriptionText,
                textStyle = TextStyles.button()
            )
        }
    }
}
