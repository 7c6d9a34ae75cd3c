/*
 * Onboarding step where the user either skips location entry or opens a dialog to type a
 * five-digit ZIP code. LocationScreen owns the showZipDialog flag: the Use Zip Code button sets
 * it, and ZipCodeDialog is composed only while it is true. The dialog takes care of input
 * filtering, focus and error display, and passes the submission back up through onSubmitZip.
 * LocationScreen forwards that submission to viewModel.submitZipCode; on success it closes the
 * dialog and calls locationCompleted, and on failure the error text goes back into the dialog.
 * Analytics page views and clicks are recorded at each transition.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalAutofillManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.AnalyticsPageName
import com.cylara.composables.SubscriptionOnboardingPrimaryButton
import com.cylara.composables.SubscriptionOnboardingSecondaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.components.InputTextField
import com.cylara.ui.theme.SubscriptionColorTheme

import kotlinx.coroutines.delay

/**
 * Composable for the Location screen, allowing user to enter a ZIP code
 */
@Composable
fun LocationScreen(
    viewModel: SubscriptionViewModel,
    modifier: Modifier = Modifier
) {
    // Read from a CompositionLocal, so an ancestor composable has to provide LocalAnalytics. Every
    // tracking call on this screen and in the dialog callbacks goes through this instance.
    val analytics = LocalAnalytics.current
    // Dialog visibility state
    var showZipDialog by remember { mutableStateOf(false) }

    // The column scrolls vertically so the fixed-size map and the card can still be reached on
    // short screens. The test tags here and below let UI tests find each element.
    Column(
        modifier = modifier
            .testTag("onboarding-location-screen")
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header
        Text(
            text = "Local News",
            modifier = Modifier
                .testTag("onboarding-location-header")
                .padding(bottom = 42.dp),
            textAlign = TextAlign.Center,
            style = TextStyles.onboardingSubscribedHeader()
        )

        // Map image
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .size(334.dp, 216.dp)
                .clip(RectangleShape),
            contentAlignment = Alignment.TopStart
        ) {
            // ContentScale.Fit scales the drawable to fit inside the 334×216 box and keeps its
            // aspect ratio, so letterboxing can appear instead of cropping.
            Image(
                painter = painterResource(id = R.drawable.location_map),
                contentDescription = "Location Map",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }

        // Location card
        Column(
            modifier = Modifier
                .padding(top = 14.dp)
                .fillMaxWidth()
                .background(
                    SubscriptionColorTheme.color.modalBackground,
                    RoundedCornerShape(16.dp)
                )
                .padding(top = 20.dp)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Location text
            Text(
                text = stringResource(R.string.onboarding_location_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                textAlign = TextAlign.Center,
                style = TextStyles.onboardingText()
            )

            // Use ZIP Code button (primary)
            SubscriptionOnboardingPrimaryButton(
                text = "Use Zip Code",
                onClick = {
                    analytics.trackPageClick(AnalyticsPageClickedType.USE_ZIP_CODE.value)
                    showZipDialog = true
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp)
                    .testTag("onboarding-location-use-zip-button"),
                textStyle = TextStyles.button(),
            )

            // Skip button (secondary)
            SubscriptionOnboardingSecondaryButton(
                text = "Skip",
                onClick = {
                    analytics.trackPageClick(AnalyticsPageClickedType.SKIP.value)
                    viewModel.onSkipLocation()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 12.dp)
                    .testTag("onboarding-location-skip-button"),
                enabled = true,
                contentColor = SubscriptionColorTheme.color.subscriptionText,
                textStyle = TextStyles.button(),
            )

        }
    }

    // ZIP Code Dialog
    if (showZipDialog) {
        // The dialog leaves the composition when showZipDialog becomes false, and its remembered
        // state is dropped with it, so each opening starts with an empty field and no error.
        // Dismissing records a CLOSE click and then re-records the LOCATION page view. Submitting
        // records CONTINUE right after the submit call is issued, whatever the outcome. On success
        // the dialog's own callback runs first, then the dialog is hidden, then locationCompleted
        // is called.
        ZipCodeDialog(
            onDismiss = {
                showZipDialog = false
                analytics.trackPageClick(AnalyticsPageClickedType.CLOSE.value)
                // Re-track Location page when returning from dialog
                analytics.trackViewPage(AnalyticsPageName.LOCATION, viewModel.attributionData)
            },
            onSubmitZip = { zipCode, onSuccess, onError ->
                viewModel.submitZipCode(
                    zipCode = zipCode,
                    onSuccess = {
                        onSuccess()
                        showZipDialog = false
                        viewModel.locationCompleted()
                    },
                    onError = onError
                )
                analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
            },
            trackPage = {
                analytics.trackViewPage(
                    AnalyticsPageName.ZIPCODE_OVERLAY,
                    viewModel.attributionData
                )
            }
        )
    }
}

/**
 * ZIP Code entry dialog
 */
@Composable
private fun ZipCodeDialog(
    onDismiss: () -> Unit,
    onSubmitZip: (zipCode: String, onSuccess: () -> Unit, onError: (String) -> Unit) -> Unit,
    trackPage: () -> Unit
) {
    // ZIP code input state
    var zipCode by rememberSaveable(stateSaver = TextFieldValue.Saver) {
        // rememberSaveable with TextFieldValue.Saver keeps the text together with its cursor and
        // selection across configuration changes. errorMessage below uses plain remember, so it is
        // not restored.
        mutableStateOf(TextFieldValue(""))
    }
    // Null means no error. It is set by the onError path of a submission and cleared by any
    // accepted edit. It drives both the focused hint and the isError flag.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // The requester is attached to the input field further down. It must be attached before
    // requestFocus is called in the effect below.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so the effect runs once each time the dialog enters the composition. Every
    // opening therefore records one ZIPCODE_OVERLAY view and focuses the field once.
    LaunchedEffect(Unit) {
        // Track ZipCode page when dialog content first appears
        trackPage()
        // Short delay before requesting focus
        delay(100)
        // Runs after the delay so the dialog's content, including the field that holds this
        // requester, has had time to be composed in its own window.
        focusRequester.requestFocus()
    }

    // Back presses and taps outside the dialog call onDismiss as well, so they go through the same
    // tracking and close path as the close button.
    Dialog(
        onDismissRequest = onDismiss,
    ) {
        // The card has a fixed 393dp width and a white rounded background, with extra bottom
        // padding under the Continue button.
        Box(
            modifier = Modifier
                .width(393.dp)
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(4.dp)
                .padding(bottom = 16.dp)
                .testTag("onboarding-location-zip-dialog"),
            contentAlignment = Alignment.TopStart,
        ) {
            // Children are centred horizontally. The header box and the input field fill the width
            // and place their own content inside it.
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header with centered title and close button on right
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Centered title
                    Text(
                        text = "Enter ZIP Code",
                        modifier = Modifier.align(Alignment.Center),
                        style = TextStyles.onboardingSubscriptionTitle().copy(fontSize = 24.sp)
                    )

                    // Close button on right
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .testTag("onboarding-location-zip-close-button")
                    ) {
                    }
                }

                // Remembered so the same interaction source survives recompositions of the field
                // it is passed to.
                val interactionSource = remember { MutableInteractionSource() }

                // This can be null, which is why commit is called with a safe call. Committing
                // tells the autofill service that the entered values are final.
                val autofillManager = LocalAutofillManager.current
                // The keyboard Go action and the Continue button both use this lambda, so they
                // submit the same way. Its success callback is empty, because LocationScreen's
                // wrapper closes the dialog. Its error callback stores the message for display. No
                // minimum length is checked here, so an empty string or a three-digit string is
                // passed on as is.
                val handleContinue = {
                    autofillManager?.commit() // Commit pending autofill values
                    onSubmitZip(
                        zipCode.text,
                        { },
                        { error -> errorMessage = error }
                    )
                }

                // ZIP Code text field
                InputTextField(
                    value = zipCode,
                    onValueChange = { newValue ->
                        // Only allow numeric input and max 5 digits
                        if (newValue.text.length <= 5 && newValue.text.all { it.isDigit() }) {
                            // Any accepted edit clears the previous error. Typing again removes
                            // the error styling.
                            errorMessage = null
                            // An edit is rejected as a whole when it breaks either rule, and the
                            // old value stays. For example, "12345" plus "6" becomes "123456"
                            // (length 6) and is dropped, and a paste of "12a" is dropped too.
                            // Deleting down to "" is accepted, because all() on an empty string is
                            // true.
                            zipCode = newValue
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .heightIn(min = 50.dp)
                        .testTag("onboarding-location-zip-input")
                        .semantics {
                            // Marks the field as a postal code so autofill services can offer
                            // stored ZIP codes for it.
                            contentType = ContentType.PostalCode
                        },
                    hint = "ZIP Code",
                    focusRequester = focusRequester,
                    focusedHint = errorMessage,
                    interactionSource = interactionSource,
                    textStyle = TextStyles.inputText().copy(color = Color.Black),
                    singleLine = true,
                    isError = !errorMessage.isNullOrEmpty(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Go
                    ),
                    keyboardActions = KeyboardActions(
                        onGo = { handleContinue() }
                    ),
                )

                // Continue button
                SubscriptionOnboardingPrimaryButton(
                    text = "Continue",
                    onClick = { handleContinue() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .testTag("onboarding-location-zip-continue-button"),
                    textStyle = TextStyles.button(),
                )
            }
        }
    }
}
